/*
 * Sends display tuning commands to the vendor IIris HAL service, each as a numbered parameter id
 * with one integer value, and keeps the inherited state flags (night, reading, sunshine,
 * multimedia, SDR-to-HDR, adaptive light) in step so that modes sharing an id do not undo each
 * other. Every send ends in configureParams, which reaches the service through the singleton's
 * getIris; sendCommand may instead queue a message to IrisHandler on the app's background looper,
 * which calls configureParams there. initialize must run before the mode methods, since it sets
 * prefs, resolver, handler and the CCT controller that they dereference. The ambient controller
 * reports through onCctChanged, which animates from the controller's last state to the new value,
 * or applies the value at once when that state is zero.
 */
package com.ralsalia.iris.util;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ralsalia.iris.App;
import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.ambient.AmbientCctController;
import com.ralsalia.iris.ambient.AutomaticCctControllerFactory;
import com.ralsalia.iris.program.ProgramFactory;
import com.ralsalia.iris.program.ProgramManager;
import com.ralsalia.iris.screencolor.util.ColorModePrefs;

import vendor.display.hardware.iris.hal.IIris;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * Set all interfaces of sending cmd to Iris
 */
public class Iris3CmdUtil extends AbsCmdWrapper implements AmbientCctController.CctListener {

    /**
     * Sent as param 35 by initialize, and as param 48 by restoreDefaultCct and displayNative when
     * the current mode is 0 or 5; otherwise those send 6500.
     */
    public static final int defaultCct = App.isSpecialModel ?7350:7775;

    /**
     * Created lazily by getInstance; the static configureParams goes through it to reach the
     * service, so a static call creates it if needed.
     */
    private static Iris3CmdUtil instance = null;
    /**
     * Only closeMultimediaEnhancement synchronizes on this object.
     */
    private final Object lock = new Object();
    /**
     * Current CCT transition from updateScreenCct; it is cancelled, with its listeners removed,
     * before a new one starts, when the display changes state and before a manual color is sent.
     */
    protected ValueAnimator animator;
    /**
     * Cached service proxy, set by the constructor or later by getIris once the service can be
     * reached.
     */
    private IIris iris;
    /**
     * Null until initialize; while null, sendCommand sends on the calling thread.
     */
    private IrisHandler handler;
    private ContentResolver resolver;
    /**
     * Last night-mode value sent as param 300, so onNightModeChanged sends only on a change; it
     * starts false, so an initial false is never sent.
     */
    private boolean lastSdrFlag;
    /**
     * Built in initialize by the factory with this object as listener, and null before that.
     */
    protected AmbientCctController cctController;

    private SharedPreferences prefs;


    /**
     * getIris returns null when the platform checks fail; the field then stays null and later
     * getIris calls try again.
     */
    protected Iris3CmdUtil() {
        iris = getIris();
    }


    /**
     * Returns the one instance, creating it on the first call.
     */
    public static Iris3CmdUtil getInstance() {
        if (null == instance) {
            instance = new Iris3CmdUtil();
        }
        return instance;
    }

    /**
     * Wraps the value in a one-element array; the result is the HAL's return value, or -1 or -2
     * from configureParams. Logging happens only with debugging on.
     */
    public static int configureOneParam(int what, int para) {
        int ret = configureParams(what, new int[]{para}, 1);
        if (App.debugEnabled) {
            Log.i("nxt@Iris3CmdUtil", "ON  irisConfigureSetOneParm TYPE =" + what + "parm = " + para+ "result = " + ret);
        }
        return ret;
    }

    /**
     * Returns -1 when what is negative, paras is null or shorter than paraSize, or the remote call
     * throws; -2 when no service is available; otherwise the HAL result. Example:
     * configureParams(48, {6500}, 1) sends id 48 with the list [6500].
     */
    public static int configureParams(int what, int[] paras, int paraSize) {
        if (what >= 0 && paras != null && paras.length >= paraSize) {
            try {
                IIris iriss = Iris3CmdUtil.getInstance().getIris();
                if (iriss == null) {
                    Log.e("nxt@Iris3CmdUtil", "Can't get IIris");
                    return -2;
                } else {
                    ArrayList paraList = new ArrayList(paraSize);

                    // The loop copies every element of paras; paraSize serves as the list's
                    // initial capacity and the minimum length checked above.
                    for (int i = 0; i < paras.length; ++i) {
                        paraList.add(paras[i]);
                    }
                    return iriss.irisConfigureSet(what, paraList);
                }
            } catch (RemoteException e) {
                Log.e("nxt@Iris3CmdUtil", "Access IIris failed", e);
                return -1;
            } catch (NullPointerException e1) {
                if (App.debugEnabled) {
                    Log.i("nxt@Iris3CmdUtil", "ON  irisConfigureSet TYPE but IIris is null maybe start irisservice in mtk");
                }
                return -1;
            }
        } else {
            Log.e("nxt@Iris3CmdUtil", "Input parameters are wrong.");
            return -1;
        }
    }

    /**
     * When the controller's state is 0 the value goes straight to updateAutoScreenColor, which
     * also records it as the state; otherwise a 2-second eased animation runs from the old state
     * to the new value. Example: state 6000 and curValue 6800.7 animate from 6000 to 6800, because
     * the cast truncates.
     */
    private synchronized void updateScreenCct(float curValue) {
        Log.d("nxt@AbsCmdWrapper", "realUpdateScreenCct: jordan");
        int oldTemperature = cctController.getState();
        if (oldTemperature != 0) {
            int newTemperature = (int) curValue;
            // Listeners are removed before cancelling so the old transition cannot deliver further
            // values once the new one starts.
            if (animator != null && animator.isRunning()) {
                animator.removeAllUpdateListeners();
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(oldTemperature, newTemperature);
            animator.setDuration(2000L);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
            animator.addUpdateListener(new AnimationUpdateListener(this));
        } else {
            this.updateAutoScreenColor((int) curValue);
        }
    }


    /**
     * Stores the name as the last command in shared state even when the calling method then sends
     * nothing; the transition is logged only with debugging on.
     */
    private void recordCommand(String command) {
        if (App.debugEnabled)
            Log.w("nxt@Iris3CmdUtil", "SET A IRIS CMD from last setp " + state.getLastCmdName() + " to " + command);


        state.setLastCmdName(command);
    }

    private void logSkippedCommand(String reason) {
        if (App.debugEnabled)
            Log.d("nxt@Iris3CmdUtil", "not access cmd because ," + reason);

    }

    /**
     * Returns null unless App.isQcom is set and the host's program setting is TYPE_QCOMM_IRIS3,
     * even if a proxy is cached; otherwise it fetches the service once and caches it. A failed
     * fetch leaves the field null, so the next call tries again.
     */
    public IIris getIris() {
        if (!App.isQcom) {
            return null;
        }
        if (ProgramManager.getInstance().getHost().getSettings() != ProgramFactory.ProgramType.TYPE_QCOMM_IRIS3)
            return null;
        if (iris == null) {

            try {
                iris = IIris.getService();

            } catch (RemoteException | NoSuchElementException e) {
                if (App.debugEnabled)
                    Log.i("nxt@Iris3CmdUtil", "IIris is null maybe start irisservice in mtk");
            }
        }

        return iris;
    }

    /**
     * Temperature of the current color mode in shared state; setSdr2HdrEnable sends it as param
     * 48.
     */
    protected int getSavedCct() {
        return state.getCurrentColorMode().getTemperature();
    }

    /**
     * A missing setting reads as 0, meaning not reported. When reported, openAutoSdrToHdr refuses,
     * and closing SDR-to-HDR sends 0 instead of 2 for param 258.
     */
    protected boolean isGrayscaleReported() {
        return Settings.Secure.getInt(resolver, "iris_report_grayscale_status", 0) == 1;
    }

    /**
     * Clears queued messages of types 1 and 2, the only types sendCommand is called with in this
     * class.
     */
    public void cancelPendingMessages() {
        if (null != handler) {
            handler.removeMessages(2);
            handler.removeMessages(1);
        }
    }

    /**
     * Example: mode 5 queues defaultCct as param 48, and mode 3 queues 6500.
     */
    public void restoreDefaultCct() {
        int mode = state.getCurrentColorMode().getMode();
        sendCommand(2, 48, 5 == mode || 0 == mode ? defaultCct : 6500);
    }

    @Override
    public ColorMode findColorMode(int vividMode) {
        ColorMode type;
        switch (vividMode) {
            case 0:
                type = ColorMode.OLED_P3;
                break;
            case 1:
                type = ColorMode.OLED_VIVID;
                break;
            case 2:
                type = ColorMode.OLED_SRGB;
                break;
            case 10:
                type = ColorMode.ADV_OLED_VIVID;
                break;
            case 11:
                type = ColorMode.ADV_OLED_P3;
                break;
            case 12:
                type = ColorMode.ADV_OLED_SRGB;
                break;
            default:
                type = ColorMode.OLED_VIVID;
                break;
        }
        return type;
    }

    @Override
    public void openMultimediaEnhancement() {
        this.recordCommand("openMultiMediaEnhancementInternal is open ?= " + state.isMultimediaEnhancementOpened() + " is night = " + state.isNightMode() + " isViVidMode "+ ColorModePrefs.isDefaultMode(prefs));
        if (!state.isMultimediaEnhancementOpened() && !state.isNightMode()) {

            state.setMultimediaEnhancementOpened(true);
            configureOneParam(0, 2);
            configureOneParam(41, 0);
            // Param 42 gets 3 unless dark mode is on and no image app is in front. Example: dark
            // mode with an image app in front gives 3; dark mode with any other app gives 0.
            if (!state.isOnDarkMode() || state.isImagePkgForeground()) {
                configureOneParam(42, 3);
            }else {
                configureOneParam(42, 0);
            }

            configureOneParam(38, 1);
            configureOneParam(37, 1);

            configureOneParam(62, 20);
            configureOneParam(63, App.isSpecialModel ? 6 : 10);
            configureOneParam(64, 10);
            configureOneParam(65, 10);
            configureOneParam(66, 40);
            configureOneParam(67, 40);

        }

    }

    @Override
    public void onCctChanged(float cct) {
        if (cctController == null) {
            Log.d("nxt@AbsCmdWrapper", "run: CCT Controller is null");
            return;
        }
        if (cctController.getActive()) {
            updateScreenCct(cct);
        }
    }


    // Sends on the command thread when its handler exists, otherwise directly
    public void sendCommand(int msgType, int pcmd, int para) {
        if (null != handler) {
            // Clearing both message types first means a burst of calls leaves only the newest
            // queued value, and a queued type 1 is dropped by a new type 2 send, or the reverse.
            this.cancelPendingMessages();
            Message message = new Message();
            message.what = msgType;
            Bundle data = new Bundle();
            data.putInt("type", pcmd);
            data.putInt("value", para);
            message.setData(data);
            handler.sendMessage(message);
        } else {
            // Before initialize creates the handler, the command is sent synchronously on this
            // thread.
            this.configureOneParam(pcmd, para);
        }
    }

    @Override
    public void initialize(Context context) {
        // The handler and controller are created last, so every command sent here goes out
        // directly. Param 48 gets 6500 outside the default mode; in it, the saved temperature,
        // plus param 39 set to 2 when the adaptive_light preference is on (its default) and to 1
        // when it is off.
        super.initialize(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        resolver = context.getContentResolver();
        configureOneParam(35, defaultCct);
        if (!ColorModePrefs.isDefaultMode(prefs)) {
            configureOneParam(48, 6500);
        } else {
            configureOneParam(48, state.getCurrentColorMode().getTemperature());
            boolean adaptiveLightEnabled = prefs.getBoolean("adaptive_light", true);
            int adaptiveLight = 0;
            if (adaptiveLightEnabled) {
                adaptiveLight = 2;
            } else {
                adaptiveLight = 1;
            }
            configureOneParam(39, adaptiveLight);

        }
        // Dark mode is taken from the night bits of the UI configuration; it decides param 42 in
        // openMultimediaEnhancement.
        state.setOnDarkMode((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        final App app = (App) context.getApplicationContext();
        handler = new Iris3CmdUtil.IrisHandler(app.getBackgroundLooper());
        cctController = AutomaticCctControllerFactory.generate(this);

    }


    @Override
    public void onPackageChanged(String packageName) {
        state.setImagePkgForeground(AppListManager.getInstance().isAppInList(packageName, "image/*"));
        state.setGamePkgForeground(AppListManager.getInstance().isAppInList(packageName, "game"));
    }

    @Override
    public void enterHbmMode(boolean isEntering) {
        configureOneParam(43, isEntering ? 1 : 0);
    }

    @Override
    public void onDisplayStateChanged(boolean on, boolean isAdaTone) {
        Log.d("nxt@Iris3CmdUtil", "startAdapterTone() called with: open = [" + on + "]");
        if (cctController == null) {
            return;
        }
        if (on) {
            cctController.setReady(isAdaTone);
            cctController.start();
        } else {
            cctController.setManualOverride(isAdaTone);
            cctController.stop();
        }

        if (animator != null && animator.isRunning()) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    @Override
    public ColorMode findAdvColorMode(int advVividMode) {
        ColorMode type;
        switch (advVividMode) {
            case 10:
                type = ColorMode.ADV_OLED_VIVID;
                break;
            case 11:
                type = ColorMode.ADV_OLED_P3;
                break;
            case 12:
                type = ColorMode.ADV_OLED_SRGB;
                break;
            default:
                type = ColorMode.ADV_OLED_VIVID;
                break;
        }
        return type;
    }

    @Override
    public void closeSunshineScreen() {
        this.recordCommand("closeSunshineScreen");
        // This undoes openSunshineScreen: 34 goes back from 20000 to 10000 and 44 from 1 to 0.
        // Params 41/42 are cleared only while multimedia or enforced SDR-to-HDR does not own them.
        if (state.isSunshineScreen()) {

            state.setSunshineScreen(false);
            configureOneParam(34, 10000);
            configureOneParam(44, 0);
            if (!state.isMultimediaEnhancementOpened() && !state.isEnforceSdrToHdr()) {
                configureOneParam(41, 0);
                configureOneParam(42, 0);
            }

        }
    }

    @Override
    protected void applyAdvVivid(ColorMode savedScreenType) {
        super.applyAdvVivid(savedScreenType);
        if (!savedScreenType.isAdapterEnabled()) {
            setManualScreenColor(savedScreenType.getTemperature());
        }

    }

    @Override
    public void setSdr2HdrEnable(boolean p3) {
        this.recordCommand("enforceSDRToHDR");
        if (!state.isEnforceSdrToHdr() && this.isEnhanceEnabled() && !state.isOnReadingMode() && !state.isNightMode()) {
            configureOneParam(90, 3);
            this.configureOneParam(48, getSavedCct());
            configureOneParam(40, 2);
            configureOneParam(39, 1);
            configureOneParam(47, 0);
            configureOneParam(91, 3);
            configureOneParam(0, 2);
            configureOneParam(41, 1);
            configureOneParam(42, p3 ? 1 : 2);
            configureOneParam(43, 0);
            configureOneParam(37, 0);
            configureOneParam(36, 0);
            state.setAdaptiveLightOn(false);
            state.setEnforceSdrToHdr(true);

        } else {
            this.logSkippedCommand("isEnforceSDRToHDR need to be false and value = " + state.isEnforceSdrToHdr() + " && isMultimediaEnhancementOpend need to be true value = " + this.isEnhancedByPreference() + " && isOnReadingmode need to be false and  value = " + state.isOnReadingMode() + "&& isnight need to be false value = " + state.isNightMode());

        }
    }

    @Override
    public void openReadingMode() {
        this.recordCommand("openReadingMode");
        if (!state.isOnReadingMode()) {

            state.setOnReadingMode(true);
            configureOneParam(36, 1);
            configureOneParam(48, 5000);
            configureOneParam(39, 1);
            state.setAdaptiveLightOn(false);
            Settings.System.putInt(resolver, "iris_readingmode", 1);
            closeAutoSdrToHdr();
        }
    }

    /**
     * Skipped while the controller is active, so its own updates through onCctChanged are not
     * overridden. This dereferences cctController, so initialize must have run;
     * openSavedScreenColor checks for null before calling.
     */
    public void updateCctIfIdle(int targetCct) {
        if (!cctController.getActive()) {
            updateScreenCct(targetCct);
        }
    }

    @Override
    protected void applyAdvP3(ColorMode savedScreenType) {
        super.applyAdvP3(savedScreenType);
        if (!savedScreenType.isAdapterEnabled()) {
            setManualScreenColor(savedScreenType.getTemperature());
        }
    }

    @Override
    public void onReadingModeChanged(boolean isReadingMode) {
        if (isReadingMode) {
            closeAutoSdrToHdr();
            closeEnforceSdrToHdr();
        }
    }

    /**
     * Refused in reading mode, night mode or adaptive tone. If the display was switched off with
     * isAdaTone true, the controller's manual override is set, so the next call only clears it and
     * returns without sending. Otherwise it queues the temperature as param 48 and turns adaptive
     * light off with param 39 set to 1 when it was on.
     */
    protected void setManualScreenColor(int cct) {
        this.recordCommand("setManualScreenColor");
        if (!state.isOnReadingMode() && !state.isNightMode() && !state.isAdapterTone()) {
            if (cctController.getManualOverride()) {
                cctController.setManualOverride(false);
                return;
            }
            if (animator != null && animator.isRunning()) {
                animator.removeAllUpdateListeners();
                animator.cancel();
            }
            sendCommand(2, 48, cct);
            if (state.isAdaptiveLightOn()) {
                configureOneParam(39, 1);
                state.setAdaptiveLightOn(false);
            }
        } else {
            Log.e("nxt@Iris3CmdUtil", "error setManualScreenColor! isOnReadingmode = " + state.isOnReadingMode() + " isNightMode= " + state.isNightMode() + " isadaptertone =  " + state.isAdapterTone());
        }

    }

    @Override
    protected void applyAdvSrgb(ColorMode savedScreenType) {
        super.applyAdvSrgb(savedScreenType);
        if (!savedScreenType.isAdapterEnabled()) {
            setManualScreenColor(savedScreenType.getTemperature());
        }

    }

    @Override
    public void onNightModeChanged(boolean nightMode) {
        super.onNightModeChanged(nightMode);
        if (lastSdrFlag != nightMode) {

            configureOneParam(300, nightMode ? 1 : 0);
            lastSdrFlag = nightMode;
        }


    }

    @Override
    public void openSunshineScreen() {
        this.recordCommand("openSunshineScreen");
        if (!state.isNightMode() && !state.isSunshineScreen()) {

            state.setSunshineScreen(true);
            if (!state.isMultimediaEnhancementOpened() && !state.isEnforceSdrToHdr()) {
                configureOneParam(41, 0);
                configureOneParam(42, 5);
            }
            configureOneParam(34, 20000);
            configureOneParam(44, 1);

        }
    }

    /**
     * Refused in night mode, reading mode or enforced SDR-to-HDR. It queues the value as param 35,
     * turns adaptive light on with param 39 set to 2 if it was off, and records the value as the
     * controller state so the next updateScreenCct animates from it.
     */
    public void updateAutoScreenColor(int cct) {
        this.recordCommand("updateAutoScreenColor");
        if (!state.isNightMode() && !state.isOnReadingMode() && !state.isEnforceSdrToHdr()) {
            sendCommand(1, 35, cct);
            if (!state.isAdaptiveLightOn()) {
                configureOneParam(39, 2);
                state.setAdaptiveLightOn(true);
            }
            cctController.setState(cct);
        }

    }

    @Override
    public void setP3ByCamera(boolean isP3) {
        if (isP3) {
            this.recordCommand("openP3byCamera");
            if (!state.isCameraForeground() && App.isSpecialModel) {
                state.setCameraForeground(true);
                applyOledP3Mode();

            }

        } else if (state.isCameraForeground()) {
            this.recordCommand("closeP3byCameraOut");
            state.setCameraForeground(false);
            openSavedScreenColor(false);

        }
    }

    @Override
    public void closeReadingMode() {
        this.recordCommand("closeReadingmode");
        boolean alwaysReadingMode = IrisEnhanceActivity.isReadingModeAlwaysEnable(prefs);
        if (state.isOnReadingMode() && !alwaysReadingMode) {

            state.setOnReadingMode(false);
            configureOneParam(36, 0);
            Settings.System.putInt(resolver, "iris_readingmode", 0);
            restoreSavedScreenColor();
        }
    }

    @Override
    public void disableOnNightMode() {
        setNightModeEnabled(true);
        this.recordCommand("disableOnNightModeActivated");
        state.setMultimediaEnhancementOpened(false);
        IrisEnhanceActivity.setReadingModeAlwaysEnable(prefs, false);
        configureOneParam(41, 0);
        configureOneParam(42, 0);
        configureOneParam(0, 0);
        configureOneParam(40, 0);
        configureOneParam(47, 0);
        configureOneParam(36, 0);
        configureOneParam(37, 0);
        closeAutoSdrToHdr();
        restoreDefaultCct();

    }

    @Override
    public void setHdrEnabled(boolean enabled) {
        if (enabled) {

            configureOneParam(258, 0);
            state.setOnSdrToHdr(false);
        } else {
            if (IrisEnhanceActivity.isSdrToHdr(prefs)) {
                openAutoSdrToHdr();
            } else {
                configureOneParam(258, 2);
            }
        }
    }

    @Override
    public void closeEnforceSdrToHdr() {
        // The enforce flag is cleared first, because updateAutoScreenColor, reachable from
        // restoreSavedScreenColor, refuses while it is set. Adaptive light is turned back on when
        // the adaptive_light preference is on.
        this.recordCommand("closeEnforceSDRToHDR");
        if (state.isEnforceSdrToHdr()) {

            state.setEnforceSdrToHdr(false);
            configureOneParam(90, 3);
            restoreSavedScreenColor();
            if (prefs.getBoolean("adaptive_light", true)) {
                configureOneParam(39, 2);
                state.setAdaptiveLightOn(true);
            }
            applyModeByType(state.getCurrentColorMode());
            configureOneParam(47, 0);
            configureOneParam(91, 3);
            // The flag is flipped before each call because openMultimediaEnhancement acts only when the flag is
            // off, and closeMultimediaEnhancement only when it is on. The net effect is to
            // re-apply the current multimedia state after enforcement ends. In night mode
            // closeMultimediaEnhancement refuses, so an off flag is left off.
            if (state.isMultimediaEnhancementOpened()) {

                state.setMultimediaEnhancementOpened(false);
                openMultimediaEnhancement();
            } else if (!state.isNightMode()) {

                state.setMultimediaEnhancementOpened(true);
                closeMultimediaEnhancement();
            }

        }
    }

    @Override
    public void closeAutoSdrToHdr() {
        if (state.isOnSdrToHdr()) {
            this.recordCommand("closeAutoSdrToHdr");

            if (isGrayscaleReported()) {
                configureOneParam(258, 0);
            } else {
                configureOneParam(258, 2);
            }

            state.setOnSdrToHdr(false);
        }
    }

    /**
     * Opening has no already-open check, so each call resends the sequence; param 37 gets 1 or 2
     * depending on App.isBoston. Closing acts only if it was opened, and resets param 258 only
     * when the SDR-to-HDR preference and the enhancement preference are not both on.
     */
    public void enhanceHdrScurve(boolean open) {
        this.recordCommand("enhanceHdrScurve : " + open);
        if (open) {
            state.setEnhanceHdrScurve(true);

            if (App.isBoston) {
                configureOneParam(39, 1);
            }
            configureOneParam(258, 65537);
            configureOneParam(49, 800);
            configureOneParam(42, 2);
            if (App.isBoston) {
                configureOneParam(37, 1);
            } else {
                configureOneParam(37, 2);
            }
            configureOneParam(0, 2);
        } else if (state.isEnhanceHdrScurve()) {
            boolean shouldOpenSdrToHdr = IrisEnhanceActivity.isSdrToHdr(prefs) && isEnhancedByPreference();


            state.setEnhanceHdrScurve(false);
            if (!shouldOpenSdrToHdr) {
                if (isGrayscaleReported()) {
                    configureOneParam(258, 0);
                } else {
                    configureOneParam(258, 2);
                }
            }
            configureOneParam(42, 0);
            configureOneParam(37, 0);
            configureOneParam(0, 0);
        }
    }

    /**
     * With func true, night or reading mode stops everything; with func false the mode is applied
     * anyway. A positive mode temperature is then passed to updateCctIfIdle, provided the
     * controller exists.
     */
    public void openSavedScreenColor(boolean func) {
        this.recordCommand("openSavedScreenColor");
        if (state.isNightMode() || state.isOnReadingMode()) {
            if (func) {
                return;
            }
        }

        applyModeByType(state.getCurrentColorMode());
        if (cctController != null) {
            if (state.getCurrentColorMode().getTemperature() > 0) {
                updateCctIfIdle(state.getCurrentColorMode().getTemperature());
            }
        }

    }

    @Override
    public void openAutoSdrToHdr() {
        this.recordCommand("openAutoSdrToHdr");
        if (state.isGamePkgForeground()) {
            if (App.debugEnabled)
                Log.i("nxt@Iris3CmdUtil", " now only isViVidMode can use sdrtohdr and game not enable autosdrtohdr");
            return;
        }
        if (!isSdrToHdrOn() && !isReadingModeOn() && !state.isNightMode() && !isGrayscaleReported()) {

            configureOneParam(258, 1);
            state.setOnSdrToHdr(true);
        }
    }

    @Override
    public void restoreSavedScreenColor() {
        openSavedScreenColor(true);
    }

    @Override
    public void closeMultimediaEnhancement() {
        synchronized (lock) {
            this.recordCommand("closeMultimediaEnhancementInternal");
            if (state.isMultimediaEnhancementOpened() && !state.isNightMode()) {

                this.configureOneParam(0, 0);
                if (state.isSunshineScreen()) {
                    this.configureOneParam(41, 0);
                    this.configureOneParam(42, 5);
                } else {
                    this.configureOneParam(42, 0);
                }
                this.configureOneParam(43, 0);
                this.configureOneParam(37, 0);
                state.setMultimediaEnhancementOpened(false);
            }
        }
    }

    @Override
    public void refreshModes() {
        // Night mode is cleared first: openMultimediaEnhancement and openAutoSdrToHdr refuse while it is set.
        setNightModeEnabled(false);
        // Enhancement and auto SDR-to-HDR are reopened only when their preferences are on; each
        // open call has its own guards.
        if (isEnhancedByPreference()) {
            openMultimediaEnhancement();
        }
        if (IrisEnhanceActivity.isSdrToHdr(prefs)) {
            openAutoSdrToHdr();
        }
    }

    @Override
    public void reset() {
        this.recordCommand("openReadingmodeForPkg");
        // Same commands as openReadingMode, but also refused in night mode, and the
        // iris_readingmode setting is not written.
        if (!state.isOnReadingMode() && !state.isNightMode()) {

            state.setOnReadingMode(true);
            configureOneParam(36, 1);
            configureOneParam(48, 5000);
            configureOneParam(39, 1);
            state.setAdaptiveLightOn(false);
            closeAutoSdrToHdr();
        }
    }

    @Override
    protected void displayNative() {
        this.recordCommand("displayNative");
        state.setVivid(true);

        if (!state.isOnReadingMode() && !state.isNightMode()) {
            int mode = state.getCurrentColorMode().getMode();
            this.configureOneParam(48, 5 == mode || 0 == mode ? defaultCct : 6500);
            configureOneParam(39, 1);
            configureOneParam(40, 0);
            state.setAdaptiveLightOn(false);
        }
    }

    @Override
    protected void applyOledP3Mode() {
        this.recordCommand("displayP3");
        state.setVivid(false);

        if (!this.isReadingModeOn() && !state.isNightMode() && App.isSpecialModel) {
            configureOneParam(48, 6500);
            configureOneParam(39, 1);
            configureOneParam(40, 4);
            state.setAdaptiveLightOn(false);
        }
    }

    @Override
    protected void applySrgbMode() {
        this.recordCommand("DisplaySRGB");
        state.setVivid(false);

        if (!this.isReadingModeOn() && !state.isNightMode()) {
            configureOneParam(48, 6500);
            configureOneParam(39, 1);
            configureOneParam(40, 1);
            state.setAdaptiveLightOn(false);
        }
    }

    @Override
    public ColorMode[] getNColorModes() {
        String device = Build.DEVICE;
        if ("T1_PRO".equals(device) || "Boston".equals(device)) {
            return new ColorMode[]{ColorMode.OLED_VIVID, ColorMode.OLED_SRGB, ColorMode.OLED_P3, ColorMode.ADV_OLED_VIVID, ColorMode.ADV_OLED_SRGB, ColorMode.ADV_OLED_P3};
        } else if ("T1_LITE".equals(device) || "Seattle".equals(device)) {
            return new ColorMode[]{ColorMode.QUAL_LCD_VIVID, ColorMode.QUAL_LCD_SRGB, ColorMode.ADV_QUAL_LCD_VIVID, ColorMode.ADV_QUAL_LCD_SRGB};
        } else {
            return new ColorMode[]{ColorMode.QUAL_LCD_VIVID, ColorMode.QUAL_LCD_SRGB};
        }
    }

    /**
     * Runs on the looper passed in, which initialize takes from the app's background looper.
     */
    public static final class IrisHandler extends Handler {

        public IrisHandler(Looper mBackgroundLooper) {
            super(mBackgroundLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bd = msg.getData();
            if (null != bd) {
                int type = bd.getInt("type", -1);
                int value = bd.getInt("value", -1);
                if (-1 != type && -1 != value) {
                    int ret = configureParams(type, new int[]{value}, 1);
                    if (App.debugEnabled)
                        Log.i("nxt@Iris3CmdUtil", "ON  handleMessage && send cmd on cmdthread TYPE =" + type + "parm = " + value + "result = " + ret);

                }
            }
        }
    }
}
