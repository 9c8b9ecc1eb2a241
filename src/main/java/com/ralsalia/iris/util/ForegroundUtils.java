/*
 * Tracks the foreground app from resumed-activity reports that ActivityObserver delivers once
 * register() has run. Each report passes isIgnored, then goes to the SceneDispatcher; then, if a
 * ForegroundListener is set, the package name is resolved from the top task unless it is in the
 * fixed lists, and the listener gets onTaskChanged on a package switch and onForegroundChanged on
 * every accepted report. currentPackage and currentActivity hold the last accepted report and
 * drive both duplicate filtering and switch detection, while PackageListener hears every package
 * store.
 */
package com.ralsalia.iris.util;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tct.performance.IActivityStatusObserver;
import tct.performance.TctPerformanceManager;

public class ForegroundUtils {
  private final String tag = "iris@ForegroundUtils";
  /**
   * The lock guards only the listener assignment in register; dispatchActivityChange reads
   * listener without it.
   */
  private final Object lock = new Object();
  private String currentPackage = null;

  private String currentActivity = null;
  private final IActivityStatusObserver.Stub observer = new ActivityObserver(this);
  private ForegroundListener listener;

  private TctPerformanceManager performanceManager;
  private IActivityManager activityManager;

  public interface ForegroundListener {
    void onForegroundChanged(String packageName, String activityName, int flag);

    void onTaskChanged(String packageName, String activityName, int flag);
  }

  private SceneDispatcher dispatcher;
  private PackageListener packageListener;
  // 出现这些界面时需要重新通知前台任务
  private static ArrayList<String> wallpaperActivities = new ArrayList<String>();
  /**
   * Packages whose reported name is used as-is, skipping the top-task lookup in
   * dispatchActivityChange.
   */
  private static List<String> irisPackages = new ArrayList<>();
  private static List<String> pipActivities = new ArrayList<>();
  /**
   * Maps a package to the single activity whose reports isIgnored drops.
   */
  private static Map<String, String> packageActivityMap = new HashMap<>();
  static {
    irisPackages.add("com.ralsalia.iris");
    // 这些包不用再重新取包名
    irisPackages.add("com.tclhz.gallery");
    irisPackages.add("com.google.android.apps.photos");
    irisPackages.add("com.tcl.android.video");
    pipActivities.add("com.android.systemui.pip.phone.PipMenuActivity");
    irisPackages.add("com.tcl.android.launcher");
    wallpaperActivities.add("com.tcl.android.wallpaper.livepicker.LocalLiveWallpaperPreview");
    // 进入USB连接方式选择界面时的回调需要忽略
    packageActivityMap.put("com.android.settings",
                           "com.android.settings.deviceinfo.UsbModeChooserActivity");
  }

  public ForegroundUtils(Context context) {
    performanceManager = TctPerformanceManager.getInstance();
    activityManager = ActivityManagerNative.getDefault();
  }

  private void setCurrentPackage(String packageName) {
    currentPackage = packageName;
    if (packageListener != null) {
      packageListener.onPackageChanged(packageName);
    }
  }

  public interface PackageListener {
    void onPackageChanged(String packageLabel);

    void onActivityChanged(String packageName, String activityClass, int activityFlags);
  }

  // 处理前台Activity变化回调
  void dispatchActivityChange(String packageName, String activityClass, int activityFlags) {
    // 过滤需要忽略的回调
    if (isIgnored(packageName, activityClass, activityFlags)) {
      return;
    }
    // Kept for isIgnored, so that the same activity reported again is filtered.
    currentActivity = activityClass;

    // 通知场景分发
    if (dispatcher != null) {
      // The dispatcher receives the reported package name, before any top-task lookup below
      // replaces it.
      dispatcher.onActivityChanged(packageName, activityClass, activityFlags);
    }

    //当前监听到的包名不在在列表并且不是画中画的包名时，重新获取前台包名
    if (listener != null) {
      if (!irisPackages.contains(packageName) && !pipActivities.contains(activityClass)) {
        try {
          // Takes the package of the topmost task's base activity; any failure, such as an empty
          // task list, is swallowed and the reported name is kept.
          packageName = activityManager.getTasks(1).get(0).baseActivity.getPackageName();
        } catch (Exception ignore) {}
      }
      // 可能会出现最新的包名为空
      if (!TextUtils.isEmpty(packageName) && !packageName.equals(currentPackage)) {
        // 前后台发生切换
        setCurrentPackage(packageName);
        // setCurrentPackage has already run, so getForegroundPackage returns the new name; e.g.
        // currentPackage com.b and resolved com.a gives onTaskChanged(com.a, ...).
        listener.onTaskChanged(getForegroundPackage(), activityClass ,activityFlags);
      } else {
        // 发生相同app间的切换
        setCurrentPackage(packageName);
        // This branch also runs when the resolved name is null or empty, and stores that value as
        // currentPackage.
        if (wallpaperActivities.contains(activityClass)) {
          // 当出现壁纸预览等界面时也需要通知任务变化
          listener.onTaskChanged(getForegroundPackage(), activityClass ,activityFlags);
        }
      }
      // Fires for every report that passes isIgnored, after any onTaskChanged, with the possibly
      // resolved package name.
      listener.onForegroundChanged(packageName, activityClass, activityFlags);
    }
  }

  // 过滤onChange的回调
  private boolean isIgnored(String packageName, String activityClass, int activityFlags) {
    // 过滤相同包名、activity的回调
    if (TextUtils.equals(packageName, currentPackage) &&
        TextUtils.equals(activityClass, currentActivity)) {
      // currentPackage may be a top-task name that differs from the reported one, so a repeat is
      // dropped only when both stored values match the new report.
      return true;
    }

    // 过滤需要过滤掉的包名、activity的回调
    if (TextUtils.equals(activityClass, packageActivityMap.get(packageName))) {
      // Example: com.android.settings with UsbModeChooserActivity returns true here; an unmapped
      // package compares against null, so only a null activity matches.
      return true;
    }
    return false;
  }

  // 获取当前前台包名
  private String getForegroundPackage() {
    return currentPackage;
  }

  public String getCurrentPackage() {
    return currentPackage;
  }

  public void setDispatcher(SceneDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  public void setPackageListener(PackageListener pakageListener) {
    packageListener = pakageListener;
  }

  public boolean register(ForegroundListener listener) {
    try {
      // A failed registration is only logged; the listener is still stored and true returned.
      performanceManager.registerActivityStatusObserver(observer);
    } catch (Exception ex) {
      Log.e(tag, "ForegroundUtils: registerActivityStatusObserver fail");
    }

    synchronized (lock) {
      // Reports arriving before this assignment skip the listener section of
      // dispatchActivityChange.
      this.listener = listener;
      return true;
    }
  }

  public void reset() {}

  public void unregister() {
    try {
      // Only detaches the observer; listener, dispatcher and currentPackage keep their values.
      performanceManager.unregisterActivityStatusObserver(observer);
    } catch (Exception ex) {
      Log.e(tag, "ForegroundUtils: unregisterActivityStatusObserver fail");
    }
  }
}
