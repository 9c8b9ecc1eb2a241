package com.ralsalia.iris.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.ralsalia.iris.App;
import com.ralsalia.iris.R;
import com.ralsalia.iris.apps.DisplayListObserver;

import java.util.ArrayList;
import java.util.List;

import tct.scene.SceneRecognitionManager;

public class AppListManager {

    /**
     * Filled by the static block below with two activity class names, not package names.
     */
    public static final List<String> sPackageNames = new ArrayList<>();
    static {
        sPackageNames.add("com.tcl.gallery.view.internalPreview.InternalPreviewActivity");
        sPackageNames.add("com.tcl.gallery.view.externalPreview.ExternalPreviewActivity");
    }

    /**
     * Game package names, cleared and rebuilt by loadGameList from three sources. Entries can
     * repeat, because only the last source is checked for duplicates.
     */
    public static List<String> sAppList = new ArrayList<>();
    /**
     * Launcher and system UI package names, cleared and rebuilt by loadLauncherPackages. It stays
     * empty until IrisInitTask has run.
     */
    public static List<String> sLauncherList = new ArrayList<>();

    /**
     * Filled once from a resource array by loadHwDecoderWhitelist. While the list is non-empty,
     * later loads do nothing.
     */
    public ArrayList<String> hwDecoderWhitelist = new ArrayList<>();
    public List<String> smartKeyBlacklist = new ArrayList<>();
    public List<String> videoNotificationBlacklist = new ArrayList<>();

    private List<String> defaultWhitelist = new ArrayList<>();
    private List<String> mtkBlacklist = new ArrayList<>();

    /**
     * Assigned in IrisInitTask.run before that method calls addImageApps, which uses it without a
     * null check. matchesCategory checks it for null because lookups can run before the task.
     */
    DisplayListObserver multimediaApps;

    /**
     * Assigned in IrisInitTask.run. isInReadingModeApps treats null as not whitelisted.
     */
    DisplayListObserver readingModeApps;

    private static AppListManager sInstance ;

    private static List<String> sMultimediaBlacklist = new ArrayList<>();
    static {
        sMultimediaBlacklist.add("com.tencent.qqlive");
        sMultimediaBlacklist.add("com.google.android.youtube");
    }

    private AppListManager(){}

    /**
     * Creates the single instance on the first call and returns that same instance afterward.
     */
    public static AppListManager getInstance(){
        if(sInstance == null){
            sInstance = new AppListManager();
        }
        return  sInstance ;
    }

    void addImageApps(Context context, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(mimeType);
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, 0);

        if (resolveInfo == null || resolveInfo.size() == 0) {
            return;
        }

        for (ResolveInfo info : resolveInfo) {
            if ("image/*".equals(mimeType)) {

                if (App.debugEnabled) Log.d("IrisAppListManager", "add image app name = " + info.activityInfo.packageName);
                multimediaApps.allowIfNotBlacklisted(info.activityInfo.packageName);


            }
        }
    }

    /**
     * Checks sLauncherList, which stays empty until the lists are loaded.
     */
    public static boolean isInLaunchList(String pkg) {
        return sLauncherList.contains(pkg);
    }

    public boolean isAppInList(String packageName, String mimeType) {
        return matchesCategory(packageName, mimeType);
    }

    private boolean matchesCategory(String packageName, String mimeType) {

        if ("image/*".equals(mimeType)) {
            boolean isAppWhiteListed = multimediaApps != null ? multimediaApps.isWhiteListed(packageName) : false;
            boolean isInDefaultList = defaultWhitelist.contains(packageName);
            return isAppWhiteListed || isInDefaultList;
        } else if (sAppList.size() != 0 && "game".equals(mimeType)) {
            return sAppList.contains(packageName);
        }
        return false;
    }

    /**
     * Clears the list, then adds the package of every activity in the launcher category. It next
     * inserts four fixed names at index 0, then removes this app's own package.
     */
    static void loadLauncherPackages(Context context) {
        sLauncherList.clear();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pkgMgr = context.getPackageManager();

        List<ResolveInfo> resolveInfo = pkgMgr.queryIntentActivities(intent,
                0);

        for (ResolveInfo info : resolveInfo) {
            if (App.debugEnabled) Log.d("IrisAppListManager", "add LauncherPackage= " + info.activityInfo.packageName);
            sLauncherList.add(info.activityInfo.packageName);
        }
        // Adds default launcher package name
        sLauncherList.add(0, "com.tcl.android.launcher");
        // Adds SystemUI package name
        sLauncherList.add(0, "com.android.systemui");
        // Adds AOSP launcher package name
        sLauncherList.add(0, "com.android.launcher3");
        // adds lite launcher package name
        sLauncherList.add(0, "com.ralsalia.simplelauncher");

        // Runs after the fixed inserts, so this app's package is dropped even when it has a
        // launcher activity. Because each fixed name is inserted at index 0, the four names end up
        // at the front in the reverse of their insert order.
        if (sLauncherList.contains("com.ralsalia.iris")) {
            sLauncherList.remove("com.ralsalia.iris");
        }

    }

    /**
     * Rebuilds sAppList from three sources in order: installed apps whose category is
     * CATEGORY_GAME, the china_support_game_list resource array, and the list from
     * SceneRecognitionManager. Example: if a package is tagged as a game and is also in the
     * resource array, it appears twice. contains still gives the same answer either way.
     */
    static void loadGameList(Context context) {
        sAppList.clear();

        PackageManager packageManager = context.getPackageManager();

        List<ApplicationInfo> applications = packageManager.getInstalledApplications(0);

        int appNum = applications.size();
        for (int appPos = 0; appPos < appNum; ++appPos) {
            ApplicationInfo app = applications.get(appPos);

            Log.e("IrisAppListManager", "NAME = " + app.packageName + " &&  category = " + app.category);
            if (app.category == ApplicationInfo.CATEGORY_GAME) {
                if (App.debugEnabled) Log.d("IrisAppListManager", "mGmameList add app name = " + app.packageName);
                sAppList.add(app.packageName);
            }
        }

        CharSequence[] gameConfig = context.getResources().
                getTextArray(R.array.china_support_game_list);
        for (CharSequence packageName : gameConfig) {
            sAppList.add(packageName.toString());
        }

        // Only this source is checked against what is already in the list before adding.
        List<String> gameList = SceneRecognitionManager.getInstance().getInstallGameList();
        for (int i = 0; i < gameList.size(); i++) {
            if (!sAppList.contains(gameList.get(i))) {
                sAppList.add(gameList.get(i));
            }
        }
    }

    /*
    * load iris whitelist/blacklist
    */
    final void loadWhitelists(Context context) {
        // Clears both lists first, so each call replaces their contents. The other load methods
        // instead return early when their list is already filled.
        defaultWhitelist.clear();
        mtkBlacklist.clear();

        CharSequence imageWhiteList[] = context.getResources().
                getTextArray(R.array.multimedia_enhancement_default_whitelist);
        for (CharSequence name : imageWhiteList) {
            defaultWhitelist.add(name.toString());
        }

        CharSequence mtkBlackList[] = context.getResources().
                getTextArray(R.array.multimedia_enhancement_mtk_blacklist);

        for (CharSequence name : mtkBlackList) {
            mtkBlacklist.add(name.toString());
        }
    }

    /**
     * Loads only while the list is empty. After the first fill, a changed resource array is not
     * read again.
     */
    final void loadHwDecoderWhitelist(Context context) {
        if (hwDecoderWhitelist.size() != 0) {
            return;
        }
        CharSequence[] whiteList = context.getResources().getTextArray(R.array.hwdecoder_nolayer_whitelist);
        for (CharSequence name : whiteList) {
            hwDecoderWhitelist.add(name.toString());
        }
    }
    /**
     * Returns false until loadSmartKeyBlacklist has filled the list.
     */
    public boolean isInSmartKeyBlacklist(String packageName) {
        return smartKeyBlacklist.contains(packageName);
    }

    /**
     * Fills the list from a resource array once. The size check makes every later call a no-op.
     */
    public void loadSmartKeyBlacklist(Context context){
        if (smartKeyBlacklist.size() != 0) {
            return;
        }
        for (CharSequence name : context.getResources().getTextArray(R.array.smartkey_open_iris_black_list)) {
            smartKeyBlacklist.add(name.toString());
        }
    }

    /**
     * Same load-once rule as the other blacklist: a non-empty list ends the call at once.
     */
    public void loadVideoNotificationBlacklist(Context context) {
        if (videoNotificationBlacklist.size() != 0) {
            return;
        }
        for (CharSequence name : context.getResources().getTextArray(R.array.video_notification_black_list)) {
            videoNotificationBlacklist.add(name.toString());
        }
    }

    public boolean isInVideoNotificationBlacklist(String packageName) {
        return videoNotificationBlacklist.contains(packageName);
    }

    /**
     * Returns right away, so callers can look up lists before they are filled. Each call starts
     * another thread, which creates and registers new observers and reloads the lists.
     */
    public void loadLists(Context context) {
        // Loads the lists on a background thread
        new Thread(new IrisInitTask(this, context)).start();
    }

    /**
     * A null observer, meaning the init task has not run yet, counts as not whitelisted.
     */
    public boolean isInReadingModeApps(String packageName) {
        return readingModeApps != null && readingModeApps.isWhiteListed(packageName);
    }

}
