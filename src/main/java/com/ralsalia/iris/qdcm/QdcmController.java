/*
 * A single shared controller that drives QDCM color features. initialize calls the static b_2.a
 * with this as listener, keeps the context weakly, and on its first call only sets up the light
 * sensor, the screen receiver and possibly a power-save receiver. Once onConnected runs, it
 * obtains displaySdk, builds the QdcmBridge in populateModes, runs the base initialize and applies
 * the current color mode. Until then qdcmBridge is null, and most methods skip the display calls
 * while still updating QdcmState. featureHost, set by applyConfig, is used by isCabcActive during
 * initialize and by populateModes, so applyConfig must run first.
 */
package com.ralsalia.iris.qdcm;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.ralsalia.iris.App;
import com.ralsalia.iris.program.FeatureState;
import com.ralsalia.iris.program.IrisController;
import com.ralsalia.iris.program.ProgramFactory;
import com.ralsalia.iris.util.AbsCmdWrapper;
import com.ralsalia.iris.util.AppListManager;
import com.ralsalia.iris.util.BaseCmdState;
import com.ralsalia.iris.util.ColorMode;
import com.ralsalia.iris.util.DebugLog;
import com.ralsalia.iris.util.LightSensorController;
import com.ralsalia.iris.util.PowerSaveReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import tct.iris.IrisExt;

public class QdcmController extends AbsCmdWrapper implements c.a.a.a.a.b_2.a_2, LightSensorController.LightActiveListener,
        PowerSaveReceiver.PowerSaveListener {
    /**
     * Created lazily on the first getInstance call and shared by every caller.
     */
    private static QdcmController instance;
    /**
     * Set by each initialize, then read and cleared by onConnected.
     */
    private WeakReference<Context> contextRef;
    private QdcmBridge qdcmBridge;
    private ContentResolver resolver;
    private SharedPreferences prefs;
    /**
     * Becomes true only once populateModes has built the bridge. restoreSavedScreenColor checks
     * it.
     */
    private boolean modesPopulated;

    /**
     * Null until onConnected. isSupported calls it for TYPE_SUNSHINE_SCRENN, so that query needs
     * the connection to have happened.
     */
    c.a.a.a.a.b_2 displaySdk;
    private IrisController featureHost;
    private String currentPkg;
    /**
     * Package-private so that ScreenStateReceiver can reach it. It stays null until the first
     * initialize.
     */
    LightSensorController lightSensor;

    private QdcmController() {
    }

    public static QdcmController getInstance() {
        if (instance == null) {
            instance = new QdcmController();
        }
        return instance;
    }

    /**
     * CABC counts as active when the host's support status is above the integer for
     * FEATURE_STATUS_DISABLE.
     */
    private boolean isCabcActive() {
        return featureHost.getSupportStatus(ProgramFactory.FeatureType.TYPE_CABC)
                > FeatureState.statusToInt(FeatureState.FeatureStatus.FEATURE_STATUS_DISABLE);
    }


    @Override
    public boolean isSupported(ProgramFactory.FeatureType type) {
        // Most types get a fixed answer. Sunshine support is checked against displaySdk, and
        // unlisted types fall back to the base class.
        switch (type) {
            case TYPE_CABC:
            case TYPE_ULTRA_DIMMING:
            case TYPE_READINGMOE:
            case TYPE_AUTO_TEMPERATURE:
            case TYPE_VIDEO_ENHANCE:
                return false;
            case TYPE_VISUAL_ENHANCE:
                return true;
            case TYPE_SUNSHINE_SCRENN:
                return displaySdk.a(c.a.a.a.a.b_2.c_2.FEATURE_SUNLIGHT_VISBILITY_IMPROVEMENT);
            case TYPE_MANUAL_COLOR_TEMPERATURE:
            case TYPE_SCREENMODE:
                return true;
            default:
                return super.isSupported(type);
        }
    }

    @Override
    public void onPowerSaveChanged(boolean powerSaveActive) {
        if (App.debugEnabled) {
            Log.d("nxt@QdcmCmdUtil", "onPowerSaveModeChanged() called with: saveMode = [" + powerSaveActive + "]");
        }
        // CABL is switched only when CABC is active, and it follows the power-save flag: true
        // enables it.
        if (isCabcActive()) {
            try {
                if (App.debugEnabled) {
                    Log.d("nxt@QdcmCmdUtil", "onPowerSaveModeChanged and setcabl status" + powerSaveActive);
                }
                IrisExt.getInstance().setCablEnable(powerSaveActive);
            } catch (NoSuchMethodError e) {
                Log.e("nxt@QdcmCmdUtil", "error for NoSuchMethodError " + e);
            }

        }
    }

    @Override
    public void onConnected() {
        Log.d("nxt@QdcmCmdUtil", "qdcm onConnected !!");
        // The context is held weakly and dropped by the first connection, so with a second
        // initialize before it connected, the second call finds none.
        Context context = contextRef == null ? null : contextRef.get();
        // Without a live context, for example after an earlier connection cleared it, the callback
        // does nothing.
        if (context == null) return;

        displaySdk = c.a.a.a.a.b_2.a((Application) context.getApplicationContext(), context, c.a.a.a.a.b_2.b_3.DISP_PRIMARY);
        // populateModes reads contextRef, which is why contextRef is cleared only after it. The
        // current mode is applied last, after the base initialize.
        populateModes();
        super.initialize(context);
        contextRef = null;
        applyModeByType(state.getCurrentColorMode());
    }

    /**
     * Runs ps through the shell and reads its output in chunks of 1024 bytes. It returns true as
     * soon as a chunk contains "colorservice". An IOException gives false. It is used only for the
     * failure log.
     */
    private static boolean isColorServiceRunning() {
        java.io.InputStream inputStream = null;
        boolean status = false;
        try {
            String[] cmd = {"/system/bin/sh", "-c", "ps"};
            inputStream = new ProcessBuilder(cmd).start().getInputStream();

            byte[] bytes = new byte[1024];
            while (inputStream.read(bytes) != -1) {
                Log.e("nxt@QdcmCmdUtil", "read");
                if (new String(bytes).contains("colorservice")) {
                    status = true;
                    break;
                }
            }
        } catch (IOException e) {
            Log.e("nxt@QdcmCmdUtil", "IOException" + e.getMessage());
            e.printStackTrace();
        } finally {
            Log.e("nxt@QdcmCmdUtil", "finally");
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                Log.d("nxt@QdcmCmdUtil", "Harmless exception on close!");
                e.printStackTrace();
            }
        }

        return status;
    }

    @Override
    public void initialize(Context context) {
        Log.d("nxt@QdcmCmdUtil", "init() called with: context = [" + context + "]");
        resolver = context.getContentResolver();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A nonzero result is only logged together with the ps check; the rest of initialize runs
        // anyway.
        int connectionState = c.a.a.a.a.b_2.a(context, this);
        if (connectionState != 0) {
            Log.e("nxt@QdcmCmdUtil", "qdcm Connection failed & iservice running = " + isColorServiceRunning());
        }
        contextRef = new WeakReference<>(context);
        // The sensor and receivers of the first initialize stay: they call this shared instance.
        if (lightSensor != null) return;

        App app = (App) context.getApplicationContext();
        // The light sensor is created on the app's background looper and reports back to this
        // controller.
        lightSensor = new LightSensorController(app.getBackgroundLooper(), (SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        lightSensor.setCallback(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // The receiver is registered on the application context rather than on the context that
        // was passed in.
        context.getApplicationContext().registerReceiver(new ScreenStateReceiver(this), filter);

        // The power-save listener is attached only if CABC is active at this first initialize;
        // later changes are not picked up.
        if (isCabcActive()) {
            PowerSaveReceiver receiver = new PowerSaveReceiver(context);
            receiver.setRegistered(true);
            receiver.setListener(this);
        }
    }

    @Override
    public void applyConfig(IrisController config) {
        // The base configuration runs first; the host is then stored for later calls.
        super.applyConfig(config);
        // Kept for isCabcActive, populateModes and isSupported.
        this.featureHost = config;
    }

    @Override
    protected BaseCmdState createState() {
        // Returning QdcmState here is what lets getState cast super.state.
        return new QdcmState();
    }

    @Override
    public boolean isAdapterPreferred() {
        return false;
    }

    @Override
    public ColorMode findColorMode(int value) {
        // Maps 0, 1, 10 and 11 to modes. Any other value, such as 5, falls back to QUAL_LCD_VIVID.
        switch (value) {
            case 0:
                return ColorMode.QUAL_LCD_SRGB;
            case 1:
                return ColorMode.QUAL_LCD_VIVID;
            case 10:
                return ColorMode.ADV_QUAL_LCD_VIVID;
            case 11:
                return ColorMode.ADV_QUAL_LCD_SRGB;
            default:
                break;
        }
        return ColorMode.QUAL_LCD_VIVID;
    }

    @Override
    public ColorMode findAdvColorMode(int value) {
        // Only 10 and 11 are recognised. Any other value, including 0, gives ADV_QUAL_LCD_VIVID.
        switch (value) {
            case 10:
                return ColorMode.ADV_QUAL_LCD_VIVID;
            case 11:
                return ColorMode.ADV_QUAL_LCD_SRGB;
            default:
                break;
        }
        return ColorMode.ADV_QUAL_LCD_VIVID;
    }

    @Override
    protected void applyAdvVivid(ColorMode mode) {
        super.applyAdvVivid(mode);

        // A temperature of 0 or DEFAULT_TEMPERATURE turns white balance off. A value such as 5000
        // turns it on and applies 5000 through the bridge.
        if (mode.getTemperature() > 0 && mode.getTemperature() != AbsCmdWrapper.DEFAULT_TEMPERATURE) {
            setDisplayWhiteBalanceEnabled("displayAdvNative", true);
            setManualScreenColor(mode.getTemperature());
        } else {
            setDisplayWhiteBalanceEnabled("displayAdvNative", false);
        }
    }

    @Override
    protected void applyAdvSrgb(ColorMode mode) {
        super.applyAdvSrgb(mode);
        // Same rule as applyAdvVivid, but compared against 6500. For example, 6500 turns white
        // balance off and 7000 applies 7000.
        if (mode.getTemperature() > 0 && mode.getTemperature() != 6500) {
            setDisplayWhiteBalanceEnabled("displayAdvSRGB", true);
            setManualScreenColor(mode.getTemperature());
        } else {
            setDisplayWhiteBalanceEnabled("displayAdvSRGB", false);
        }
    }

    @Override
    protected void displayNative() {
        if (qdcmBridge != null)
            qdcmBridge.displayNative();
        // In an advanced mode, white balance is left as applyAdvVivid or applyAdvSrgb set it.
        if (!ColorMode.isAdvancedMode(state.getCurrentColorMode()))
            setDisplayWhiteBalanceEnabled("displayNative", false);
    }

    @Override
    protected void applySrgbMode() {
        if (qdcmBridge != null)
            qdcmBridge.displaySrgb();
        // Same condition as displayNative: only the basic modes switch white balance off.
        if (!ColorMode.isAdvancedMode(state.getCurrentColorMode()))
            setDisplayWhiteBalanceEnabled("displaySRGB", false);
    }

    @Override
    public void setGameEnhance(boolean openStatus) {
        if (App.debugEnabled) {
            Log.d("nxt@QdcmCmdUtil", "openGameEnhance() called with: isGamePkgForeground = [" + openStatus + "]");
        }
        // Opening needs the bridge. The restore branch acts only if a game was recorded in the
        // foreground: it reapplies the current color mode and then clears the flag.
        if (qdcmBridge != null && openStatus) {
            qdcmBridge.displayGameEnhance();
            state.setGamePkgForeground(true);
        } else {
            if (!state.isGamePkgForeground()) {
                return;
            }
            applyModeByType(state.getCurrentColorMode());
            state.setGamePkgForeground(false);
        }
    }

    @Override
    public void refreshCurrentMode() {
        // Only advanced modes carry a temperature to reapply; basic modes are left as they are.
        if (ColorMode.isAdvancedMode(getState().getCurrentColorMode())) {
            setManualScreenColor(getState().getCurrentColorMode().getTemperature());
        }
    }

    @Override
    public ColorMode[] getNColorModes() {
        return new ColorMode[]{ColorMode.QUAL_LCD_VIVID, ColorMode.QUAL_LCD_SRGB,
                ColorMode.ADV_QUAL_LCD_VIVID, ColorMode.ADV_QUAL_LCD_SRGB};
    }

    @Override
    public void openMultimediaEnhancement() {
        // The flag makes repeated opens do nothing. The current activity is checked right away, so
        // a gallery activity already on screen gets its layer enabled.
        if (qdcmBridge != null && !state.isMultimediaEnhancementOpened()) {
            state.setMultimediaEnhancementOpened(true);
            qdcmBridge.displayExtraMode();
            handleActivityChange(currentPkg, getState().getActivityClass());
        }
    }

    @Override
    public boolean isMultimediaEnhanced() {
        return state.isMultimediaEnhancementOpened();
    }

    @Override
    public void closeMultimediaEnhancement() {

        // The flag is cleared first. Then the per-layer SDR-to-HDR is turned off and the current
        // color mode restores the display.
        if (qdcmBridge != null && state.isMultimediaEnhancementOpened()) {
            state.setMultimediaEnhancementOpened(false);
            closeEnforceSdrToHdr();
            applyModeByType(state.getCurrentColorMode());
        }
    }

    @Override
    public void setSdr2HdrEnable(boolean enable) {
        DebugLog.logSdrToHdr("enforceSDRToHDR() called");
        // Records enforcement and opens the "SurfaceView" layer through openLayerSdrToHdr, which
        // also turns on the display-wide switch.
        getState().setEnforceSdrToHdr(true);
        if (qdcmBridge != null)
            openLayerSdrToHdr("SurfaceView");
    }

    @Override
    public void openAutoSdrToHdr() {
        if (App.debugEnabled) {
            Log.d("nxt@QdcmCmdUtil", "openAutoSdrToHdr() called");
        }
        // The bridge is called only when the state flag differs, so the state and IrisExt stay in
        // step. A repeated open is ignored.
        if (qdcmBridge != null && !getState().isSdrToHdrEnabled()) {
            qdcmBridge.setDisplaySdr2HdrEnable(true);
            getState().setSdrToHdrEnabled(true);
        }
    }

    @Override
    public void closeAutoSdrToHdr() {
        if (App.debugEnabled) {
            Log.d("nxt@QdcmCmdUtil", "closeAutoSdrToHdr() called");
        }
        if (qdcmBridge != null && getState().isSdrToHdrEnabled()) {
            qdcmBridge.setDisplaySdr2HdrEnable(false);
            getState().setSdrToHdrEnabled(false);
        }
    }

    public void closeEnforceSdrToHdr() {
        DebugLog.logSdrToHdr("closeEnforceSDRToHDR() called");
        if (qdcmBridge != null)
            qdcmBridge.setPkgSdr2HdrEnable(getState().getLayerName(), false);
        getState().setLayerName(null);
    }

    @Override
    public void openReadingMode() {
        if (App.debugEnabled) {
            Log.d("nxt@QdcmCmdUtil", "openReadingMode");
        }
        // Writes both system settings only when reading mode is not already on, then records it in
        // state.
        if (!state.isOnReadingMode()) {
            Settings.System.putInt(resolver, "reading_mode_always_enable", 1);
            Settings.System.putInt(resolver, "iris_readingmode", 1);
            state.setOnReadingMode(true);
        }
    }

    @Override
    public void closeReadingMode() {
        if (App.debugEnabled) {
            Log.d("nxt@QdcmCmdUtil", "closeReadingmode");
        }
        // The preference reading_mode_always_enable pins reading mode: while it is true, closing
        // changes nothing.
        boolean alwaysOnReadingMode = prefs.getBoolean("reading_mode_always_enable", false);
        if (state.isOnReadingMode() && !alwaysOnReadingMode) {
            state.setOnReadingMode(false);
            Settings.System.putInt(resolver, "reading_mode_always_enable", 0);
            Settings.System.putInt(resolver, "iris_readingmode", 0);
            // An advanced mode is reapplied so that its temperature comes back after reading mode
            // ends.
            if (ColorMode.isAdvancedMode(state.getCurrentColorMode())) {
                applyModeByType(state.getCurrentColorMode());
            }
        }
    }

    @Override
    public boolean isReadingModeOn() {
        return state.isOnReadingMode();
    }

    @Override
    public void restoreSavedScreenColor() {
        if (App.debugEnabled) {
            Log.d("nxt@QdcmCmdUtil", "openSavedScreenColor() called");
        }
        // Does nothing until populateModes has created the bridge.
        if (modesPopulated) {
            applyModeByType(state.getCurrentColorMode());
        }
    }

    @Override
    public void closeSunshineScreen() {
        // The SVI switch and light-sensor listening are turned on and off together, each only if
        // it exists.
        if (qdcmBridge != null) qdcmBridge.closeSvi();
        if (lightSensor != null) lightSensor.setListening(false);
    }

    @Override
    public void openSunshineScreen() {
        if (qdcmBridge != null) qdcmBridge.openSvi();
        if (lightSensor != null) lightSensor.setListening(true);
    }

    @Override
    public void onAutoBrightnessChanged(boolean autoBrightness) {
    }

    @Override
    public void onLightActiveChanged(boolean active) {
        // HBM mode follows the light sensor's active state directly.
        if (qdcmBridge != null)
            qdcmBridge.enterHbmMode(active);
    }

    @Override
    public void onChargingChanged(boolean charging) {

    }

    @Override
    public void onDisplayChanged(boolean changed) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onPackageChanged(String currentPackage) {
        // Stored for openMultimediaEnhancement and closeVideoEnhance, which pass it to
        // handleActivityChange.
        currentPkg = currentPackage;
    }

    @Override
    public void onActivityChanged(String pkg, String activity, int activityType) {
        super.onActivityChanged(pkg, activity, activityType);
        // Recorded on every change so that openMultimediaEnhancement and closeVideoEnhance can
        // re-evaluate it later.
        getState().setActivityClass(activity);
        // Per-layer SDR-to-HDR is checked again only while multimedia enhancement is open.
        if (qdcmBridge != null && state.isMultimediaEnhancementOpened()) {
            DebugLog.logSdrToHdr("onActivityChanged() called with: pkg = [" + pkg + "], cls = [" + activity + "], activityType = [" + activityType + "]");
            handleActivityChange(pkg, activity);
        }
    }

    private void handleActivityChange(String pkg, String acitity) {
        // A layer is opened only when the activity name is in AppListManager.sPackageNames and the
        // package matches the fixed gallery package; in every other case the current layer is
        // closed.
        if (AppListManager.sPackageNames.contains(acitity) &&
                "com.tclhz.gallery".equals(pkg)) {
            openLayerSdrToHdr(acitity);
        } else {
            closeEnforceSdrToHdr();
        }
    }

    @Override
    public void closeVideoEnhance() {
        // The current layer is closed first. While multimedia enhancement is open, the stored
        // package and activity are then checked again, which can reopen a layer.
        getState().setEnforceSdrToHdr(false);
        closeEnforceSdrToHdr();
        if (getState().isMultimediaEnhancementOpened()) {
            handleActivityChange(currentPkg, getState().getActivityClass());
        }
    }

    private QdcmState getState() {
        // The cast holds because createState supplies a QdcmState.
        return (QdcmState) super.state;
    }

    public void setDisplayWhiteBalanceEnabled(String caller, boolean enable) {
        if (App.debugEnabled) Log.d("nxt@QdcmCmdUtil",
                "setDisplayWhite: " + caller + "--open--" + enable);
        // Writes 1 or 0 to the secure setting; the caller argument only appears in the log.
        Settings.Secure.putInt(resolver, "display_white_balance_enabled", enable ? 1 : 0);
    }


    private void setManualScreenColor(int temperature) {
        // White balance is enabled before the temperature is sent, so the value is applied with
        // the feature on.
        setDisplayWhiteBalanceEnabled("setManualScreenColor", true);
        if (qdcmBridge != null)
            qdcmBridge.setManualColorTemperature(temperature);
    }

    private void openLayerSdrToHdr(String layer) {
        openLayerSdrToHdr(layer, true);
    }

    /**
     * With enforce, the display-wide switch is turned on first. When a layer was already recorded,
     * it is disabled before the new one is enabled: for example, going from "SurfaceView" to an
     * activity X turns off "SurfaceView" and then turns on X. The name is recorded even when the
     * bridge is null.
     */
    private void openLayerSdrToHdr(String layer, boolean enforce) {
        DebugLog.logSdrToHdr("openLayerSdr2hdr() called with: layer_part_name = [" + layer + "]" + "enable = " + getState().isSdrToHdrEnabled());
        if (enforce)
            openAutoSdrToHdr();
        if (qdcmBridge != null && getState().getLayerName() != null) {
            qdcmBridge.setPkgSdr2HdrEnable(getState().getLayerName(), false);
            qdcmBridge.setPkgSdr2HdrEnable(layer, true);
            DebugLog.logSdrToHdr("close last layer sdrtohdr && open new activity layer sdrtohdr");

        } else if (qdcmBridge != null) {
            qdcmBridge.setPkgSdr2HdrEnable(layer, true);
            DebugLog.logSdrToHdr("open " + layer + " layer sdrtohdr");

        }
        getState().setLayerName(layer);
    }

    private void populateModes() {
        // Returning here leaves modesPopulated false, so restoreSavedScreenColor keeps doing
        // nothing.
        if (displaySdk == null) {
            Log.e("nxt@QdcmCmdUtil", "populateModes(): Display SDK manager is null!");
            return;
        }
        Context context = contextRef.get();
        qdcmBridge = QdcmBridge.create(displaySdk, context);
        // Set before restoreSavedScreenColor, which checks it.
        modesPopulated = true;
        // Applies the saved mode as soon as the bridge exists.
        restoreSavedScreenColor();
        // Lets the host re-read feature support now that the bridge exists.
        featureHost.refresh();
    }
}
