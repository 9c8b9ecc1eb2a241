/*
 * Turns foreground-activity changes and native feature reports into display commands, run in order
 * on the Looper given to the constructor. onActivityChanged, called from ForegroundUtils, stores
 * the package and queues a grayscale or HDR message; onFeatureChanged, registered only when
 * App.isQcom is set, queues disable, full or enhance messages gated by AppListManager's launch
 * list. SceneHandler executes them against the host FeatureControl and mirrors the HDR-disable
 * system property in its hdrDisabled flag.
 */
package com.ralsalia.iris.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.ralsalia.iris.App;
import com.ralsalia.iris.program.FeatureControl;
import com.ralsalia.iris.program.ProgramFactory;
import com.ralsalia.iris.program.ProgramManager;

import java.util.ArrayList;

public class SceneDispatcher implements IrisNativeCallbackManager.FeatureListener {

    private final SceneHandler handler;
    private FeatureControl irisDevice;
    private Context context;

    private String currentPackage;
    private boolean enabled;

    /**
     * Runs on the constructor's Looper, so pending and hdrDisabled are touched by one thread only.
     */
    private class SceneHandler extends Handler {
        public SceneHandler(Looper looper) {
            super(looper);
            // This runs after the field initializer below, so hdrDisabled starts from the property
            // value, not false.
            hdrDisabled = SystemProperties.getInt("sys.iris3.hdr.disable", 0) == 1;
        }

        // 消息类型
        static final int COMMAND_ALL_HDR_REQUEST = 0;
        static final int COMMAND_REPORT_GRAYSCALE_REQUEST = 1;
        static final int COMMAND_IRIS_ENHANCE_REQUEST = 2;
        static final int COMMAND_IRIS_DISABLE_REQUEST = 3;
        static final int COMMAND_LAST_APP_FULL_REQUEST = 4;

        private boolean hdrDisabled = false;

        // 是否由本类调用了 setSdr2HdrEnable()，关闭时需要对应调用 closeVideoEnhance()
        private boolean pending = false;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COMMAND_LAST_APP_FULL_REQUEST:
                    // When displaySrgb returns false, HDR conversion is switched off and pending
                    // records it, so a later disable request also calls closeVideoEnhance; true
                    // clears pending.
                    if (!irisDevice.displaySrgb()) {
                        irisDevice.setSdr2HdrEnable(false);
                        pending = true;
                        return;
                    }
                    pending = false;
                    break;
                case COMMAND_IRIS_DISABLE_REQUEST:
                    if (pending) {
                        irisDevice.closeVideoEnhance();
                    }
                    // Runs whether or not pending was set, so each disable request turns the
                    // S-curve enhancement off.
                    setIrisEnabled(false);
                    pending = false;
                    break;
                case COMMAND_IRIS_ENHANCE_REQUEST:
                    setIrisEnabled(true);
                    break;
                case COMMAND_ALL_HDR_REQUEST:
                    if (!hdrDisabled) {
                        setHdrRenderProp(true);
                    }
                    break;
                case COMMAND_REPORT_GRAYSCALE_REQUEST:
                    // Only a stored value of 1 counts as grayscale; a missing setting reads as 0.
                    boolean isGrayscale = Settings.Secure.getInt(context.getContentResolver(),
                        "iris_report_grayscale_status", 0) == 1;
                    if (isGrayscale) {
                        irisDevice.setUltraDimming(true);
                    } else {
                        irisDevice.setUltraDimming(false);
                        if (hdrDisabled) {
                            // This is the only path that writes the property back to 0, and only
                            // when the flag shows it set.
                            setHdrRenderProp(false);
                        }
                    }
                    break;
            }
        }

        private void setHdrRenderProp(boolean disable) {
            if (App.debugEnabled) {
                Log.e("iris@DispatchSence", "on setHDRRenderProp " + disable);
            }
            // Property and flag are written together so later messages can consult hdrDisabled
            // instead of rereading the property.
            SystemProperties.set("sys.iris3.hdr.disable", disable ? "1" : "0");
            hdrDisabled = disable;
        }
    }

    public SceneDispatcher(Looper looper, Context context) {
        handler = new SceneHandler(looper);
        this.context = context;
        irisDevice = ProgramManager.getInstance().getHost();
        if (App.isQcom) {
            IrisNativeCallbackManager.getInstance().addListener(this);
        }
    }

    private boolean sendSceneMessage(String pkg, String activity, int level) {
        boolean isHdrEnabled = true;
        // An activity equal to the list entry sets isHdrEnabled false and queues
        // COMMAND_ALL_HDR_REQUEST; any other activity queues COMMAND_REPORT_GRAYSCALE_REQUEST.
        String[] mBlackHDRPackages = new String[]{"com.tencent.qqlive.ona.activity.LocalVideoPlayerActivity"};
        // 判断当前顶层视频是否在黑名单中
        for (String blackApkItem : mBlackHDRPackages) {
            if (blackApkItem.equals(activity)) {
                isHdrEnabled = false;
            }
        }
        handler.sendEmptyMessage(isHdrEnabled ?
            SceneHandler.COMMAND_REPORT_GRAYSCALE_REQUEST : SceneHandler.COMMAND_ALL_HDR_REQUEST);
        return true;
    }

    public void stop() {
        // Removes the listener even when the constructor did not add it.
        IrisNativeCallbackManager.getInstance().removeListener(this);
    }

    @Override
    public void onFeatureChanged(int type, ArrayList<Integer> value) {
        // Only type 90 with a non-empty list is handled; the first element selects 0 disable, 1
        // full request, 2 enhance, and any other value queues nothing.
        if (90 == type && value != null && value.size() != 0) {
            switch (value.get(0)) {
                case 0:
                    handler.sendEmptyMessage(SceneHandler.COMMAND_IRIS_DISABLE_REQUEST);
                    break;
                case 1:
                    // currentPackage is whatever onActivityChanged last stored, null before the
                    // first activity report.
                    if(AppListManager.isInLaunchList(currentPackage)){
                        handler.sendEmptyMessage(SceneHandler.COMMAND_LAST_APP_FULL_REQUEST);
                    }
                    break;
                case 2:
                    if(AppListManager.isInLaunchList(currentPackage)){
                        handler.sendEmptyMessage(SceneHandler.COMMAND_IRIS_ENHANCE_REQUEST);
                    }
                    break;
            }

            if (App.debugEnabled) {
                Log.e("iris@DispatchSence", "onFeatureChanged type = " + type +
                        "value = " + value.get(0));
            }
        }
    }

    // 分发前台Activity变化事件
    public void onActivityChanged(String packageName, String activityName, int state) {
        // This is the name ForegroundUtils received, before its top-task lookup.
        currentPackage = packageName;
        sendSceneMessage(packageName, activityName, state);
    }

    public void setIrisEnabled(boolean enable){
        // IRIS6 hosts go through IrisCommandManager; all other host types go through Iris3CmdUtil.
        if (ProgramManager.getInstance().getHost().getSettings()
                == ProgramFactory.ProgramType.TYPE_QCOMM_IRIS6) {
            IrisCommandManager.getInstance().enhanceHdrScurve(enable);
        } else {
            Iris3CmdUtil.getInstance().enhanceHdrScurve(enable);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
