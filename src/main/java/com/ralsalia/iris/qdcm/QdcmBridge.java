/*
 * Wraps the mode objects from sdkManager and the IrisExt framework calls behind plain methods that
 * QdcmController uses. create keeps the entries from a(MODE_ALL) in fields, chosen by the value of
 * a(), and then lets any entry whose c() equals "hal_srgb_identity" replace srgbMode. Each display
 * method passes a stored entry's a() value to sdkManager.a; displayNative and displaySrgb also
 * write it to persist.sys.sf.qmode. When ro.boot.mmitest is true, every IrisExt call except
 * setPkgSdr2HdrEnable is skipped and logged instead.
 */
package com.ralsalia.iris.qdcm;

import android.content.Context;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;

import com.ralsalia.iris.App;

import tct.iris.IrisExt;

/**
 * Instances come only from create, because the constructor is private.
 */
class QdcmBridge implements QdcmCallback {

    /**
     * Set near the end of create; each display method calls a() on it.
     */
    private c.a.a.a.a.b_2 sdkManager;
    /**
     * These mode fields stay null when create finds no matching entry, and the matching display
     * method then does nothing.
     */
    private c.a.a.a.a.e nativeMode;
    private c.a.a.a.a.e srgbMode;
    private c.a.a.a.a.e gameMode;
    private c.a.a.a.a.e multimediaMode;
    private c.a.a.a.a.e extraMode2;
    private c.a.a.a.a.e extraMode3;
    private Handler handler;
    /**
     * Read once, when the instance is built, with a default of false.
     */
    private boolean mmiTest = SystemProperties.getBoolean("ro.boot.mmitest", false);

    private QdcmBridge() {
    }

    public static QdcmBridge create(c.a.a.a.a.b_2 sdkManager, Context context) {
        QdcmBridge qdcmBridge = new QdcmBridge();

        // A null result leaves every mode field null; both loops check for it.
        c.a.a.a.a.e[] modeInfos = sdkManager.a(c.a.a.a.a.b_2.f.MODE_ALL);
        if (modeInfos != null) {
            for (c.a.a.a.a.e modeInfo : modeInfos) {
                Log.d("nxt@QdcmBridge", "GET MODE INFO " + qdcmBridge.describeMode(modeInfo));
                // Matching uses the exact value of a(). An entry with any value other than 1, 2,
                // 41, 42, 43 or 51 is only logged. When two entries share a value, the later one
                // wins.
                if (1 == modeInfo.a()) {
                    qdcmBridge.nativeMode = modeInfo;
                } else if (2 == modeInfo.a()) {
                    qdcmBridge.srgbMode = modeInfo;
                } else if (41 == modeInfo.a()) {
                    qdcmBridge.multimediaMode = modeInfo;
                } else if (42 == modeInfo.a()) {
                    qdcmBridge.extraMode2 = modeInfo;
                } else if (43 == modeInfo.a()) {
                    qdcmBridge.gameMode = modeInfo;
                } else if (51 == modeInfo.a()) {
                    qdcmBridge.extraMode3 = modeInfo;
                }
            }
        }
        // a calibrated sRGB identity mode takes the place of the plain sRGB mode
        if(modeInfos!=null) {
            // This second pass runs after the first, so an identity entry replaces whatever value
            // 2 stored, wherever it sits in the array.
            for (c.a.a.a.a.e modeInfo : modeInfos) {
                if ("hal_srgb_identity".equals(modeInfo.c())) {
                    Log.d("nxt@QdcmBridge", "GET calibration hal_srgb_identity MODE  INFO  " + qdcmBridge.describeMode(modeInfo));
                    qdcmBridge.srgbMode = modeInfo;
                }
            }
        }
        qdcmBridge.sdkManager = sdkManager;
        // The cast assumes the application class is App; any other class throws ClassCastException
        // here.
        App app = (App) context.getApplicationContext();
        qdcmBridge.handler = new Handler(app.getBackgroundLooper());
        return qdcmBridge;
    }

    /**
     * Builds a log string only, for example ModeInfo{id=1, name='x', modeType=...} from a(), c()
     * and b().
     */
    private String describeMode(c.a.a.a.a.e mode) {
        return "ModeInfo{" +
                "id=" + mode.a() +
                ", name='" + mode.c() + '\'' +
                ", modeType=" + mode.b() +
                '}';
    }

    private void saveQdcmMode(int mode) {
        // Stores the value as a decimal string, so 2 becomes "2". Only displayNative and
        // displaySrgb call this.
        SystemProperties.set("persist.sys.sf.qmode", String.valueOf(mode));
    }

    public void closeSvi() {
        if (App.debugEnabled) {
            Log.d("nxt@QdcmBridge", "closeSVI() called");
        }
        // Under the mmitest flag, SVI is left unchanged.
        if (!mmiTest)
            IrisExt.getInstance().setSVIEnable(false);
        else {
            Log.d("nxt@QdcmBridge", "closeSVI() on mini called");
        }
    }

    public void setManualColorTemperature(int temperature) {
        if (!mmiTest)
            IrisExt.getInstance().setDisplayWhiteBalanceColorTemperature(temperature);
        else {
            Log.d("nxt@QdcmBridge", "setManualScreenColor() called on mini with: cct = [" + temperature + "]");
        }
    }

    public void setPkgSdr2HdrEnable(String pkg, boolean enable) {
        // A null package returns before both the log and the IrisExt call.
        if (pkg == null) {
            return;
        }
        if (App.debugEnabled) {
            Log.d("nxt@QdcmBridge", "setSdr2HdrEnable() called with: PKG = [" + pkg + "], enable = [" + enable + "]");
        }
        // Unlike the other IrisExt calls here, this one is not gated by mmiTest.
        IrisExt.getInstance().setSdr2HdrEnable(pkg, enable);
    }

    public void enterHbmMode(boolean enable) {
        // enterHBMMode can be missing from the IrisExt class at runtime. The resulting
        // NoSuchMethodError is logged rather than thrown to the caller.
        try {
            Log.d("nxt@QdcmBridge", "enterHBMMode() called with: enter = [" + enable + "]");
            if (!mmiTest)
                IrisExt.getInstance().enterHBMMode(enable);
            else {
                Log.d("nxt@QdcmBridge", "enterHBMMode() on mmi called with: enter = [" + enable + "]");
            }
        } catch (NoSuchMethodError e) {
            Log.e("nxt@QdcmBridge", "NoSuchMethodError  pls update fwk IrisExt interface ");
        }
    }

    /**
     * Unlike displayNative and displaySrgb, this method and displayExtraMode do not persist the
     * mode. The stored property therefore keeps the last base mode.
     */
    public void displayGameEnhance() {
        Log.d("nxt@QdcmBridge", "displayGameEnhance() called");
        if (gameMode != null) {
            if (App.debugEnabled) {
                Log.d("nxt@QdcmBridge", "displayGameEnhance() calledid = " + gameMode.a());
            }
            // The mode is applied but not saved to the property.
            sdkManager.a(gameMode.a());
        }
    }

    public void setDisplaySdr2HdrEnable(boolean enable) {
        if (App.debugEnabled) {
            Log.d("nxt@QdcmBridge", "setDisplaySdr2HdrEnable() called with: enable = [" + enable + "]");
        }
        if (!mmiTest)
            IrisExt.getInstance().setDisplaySdr2HdrEnable(enable);
        else {
            Log.d("nxt@QdcmBridge", "setDisplaySdr2HdrEnable() called on mini with: enable = [" + enable + "]");
        }
    }

    public void displayNative() {
        if (nativeMode != null) {
            if (App.debugEnabled) {
                Log.d("nxt@QdcmBridge", "displayNative() calledid = " + nativeMode.a());
            }
            // The mode is applied first and then persisted. Both steps use the same a() value.
            sdkManager.a(nativeMode.a());
            saveQdcmMode(nativeMode.a());
        }
    }

    public void displaySrgb() {
        if (srgbMode != null) {
            if (App.debugEnabled) {
                Log.d("nxt@QdcmBridge", "displaySRGB() calledid = " + srgbMode.a());
            }
            sdkManager.a(srgbMode.a());
            saveQdcmMode(srgbMode.a());
        }
    }

    public void displayExtraMode() {
        // Applies multimediaMode without saving it, like displayGameEnhance.
        if (multimediaMode != null) {
            sdkManager.a(multimediaMode.a());
        }
    }

    public void openSvi() {
        if (App.debugEnabled) {
            Log.d("nxt@QdcmBridge", "openSVI() called");
        }
        // Mirror of closeSvi, with true passed to setSVIEnable.
        if (!mmiTest)
            IrisExt.getInstance().setSVIEnable(true);
        else {
            Log.d("nxt@QdcmBridge", "openSVI() on mini called");
        }
    }
}
