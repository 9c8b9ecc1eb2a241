/*
 * Runs the display chip's feature modes as a singleton that extends Iris3CmdUtil: sunshine,
 * reading, night, multimedia enhancement, SDR-to-HDR and the colour modes. Every hardware write
 * goes through configureParams. That method fetches the IIrisExtended service lazily and returns
 * -1 on bad input or a remote failure, and -2 when there is no service (which is always the case
 * off Qcom). Flags in the inherited state object gate each action and are updated as it runs, so
 * the order of calls matters. Night mode blocks most re-enabling, and enhancement, forced
 * SDR-to-HDR and sunshine each check the others before writing types 41 and 42. initialize creates
 * the background handler, and until then sendCommand writes synchronously.
 */
package com.ralsalia.iris.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.ralsalia.iris.App;
import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.ambient.AmbientCctController;
import com.ralsalia.iris.screencolor.util.ColorModePrefs;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import tct.iris.IrisExt;
import vendor.hardware.iris.hal.base.IIris;
import vendor.hardware.iris.hal.ext.IIrisExtended;

/**
 * Command layer for the Iris hardware: each action checks state flags, sends one-value
 * configure calls to the IIrisExtended service and records a step name for logging.
 */
public class IrisCommandManager extends Iris3CmdUtil implements AmbientCctController.CctListener{

    private static final String TAG = "nxt@Iris6CmdUtil";

    private static IrisCommandManager sInstance ;

    /**
     * Cached service. It stays null off Qcom or after a failed lookup, and getIris retries the
     * lookup on its next call.
     */
    private IIrisExtended irisService ;

    private final Object lock = new Object();

    private SharedPreferences prefs;

    private ContentResolver contentResolver ;

    /**
     * Null until initialize runs. Until then sendCommand writes directly on the calling thread.
     */
    private CommandHandler handler;

    private IrisCommandManager(){
        irisService = getIris();
    }

    public static IrisCommandManager getInstance(){
        if(sInstance == null){
            sInstance = new IrisCommandManager();
        }
        return sInstance;
    }

    /**
     * Returns null off Qcom without any lookup. Otherwise it looks the service up once and caches
     * it. A RemoteException or NoSuchElementException is logged and leaves the field null, so the
     * lookup is tried again on the next call.
     */
    @Override
    public IIrisExtended getIris() {
        if(!App.isQcom){
            return null;
        }
        if(irisService == null){
            try{
                irisService = IIrisExtended.getService() ;
            }catch (RemoteException | NoSuchElementException e){
                if(App.debugEnabled) Log.i(TAG,"IIris is null maybe start irisservice in mtk");
            }
        }
        return irisService;
    }

    /**
     * Wraps the single value in a one-element array. Example: (48, 6500) sends configure(48,
     * [6500]) and returns its result.
     */
    public static int configureOneParam(int type, int parm) {

        int result = configureParams(type, new int[]{parm}, 1);

        if(App.debugEnabled) Log.i(TAG,"ON  irisConfigureSetOneParm TYPE ="+type+"parm = "+parm+"result = "+result);

        return result;
    }

    /**
     * Returns -1 for a negative type, a null array or a count larger than the array. It returns -2
     * when there is no service, and -1 after a RemoteException. Otherwise it returns the service's
     * configure result.
     */
    public static int configureParams(int type, int[] parms, int count) {
        int result = -1;
        if (type < 0  || parms == null
                || parms.length < count) {
            Log.e(TAG, "Input parameters are wrong.");
            return result;
        }

        try {
            // Goes through the singleton, so these static calls reach the cached service and
            // create the instance if needed.
            IIris iris = IrisCommandManager.getInstance().getIris();
            if (iris == null) {
                Log.e(TAG, "Can't get IIris");
                return -2;
            }

            ArrayList<Integer> params = new ArrayList<>(count);
            for (int i = 0; i < parms.length; i++) {
                params.add(parms[i]);
            }
            result = iris.configure(type, params);
        } catch (RemoteException e) {
            Log.e(TAG, "Access IIris failed", e);
        }catch (NullPointerException e){
            if(App.debugEnabled) Log.i(TAG, "ON  irisConfigureSet TYPE but IIris is null maybe start irisservice in mtk");
        }

        return result;
    }

    /**
     * NoSuchMethodError is caught, so a runtime without setColorModeForIris only logs instead of
     * crashing.
     */
    private void setColorMode(int mode,int submode){
         try {
            Log.d(TAG, "setColormode: " + mode + "--mode-- " + submode);
            IrisExt.getInstance().setColorModeForIris(mode, submode);
        } catch (NoSuchMethodError err) {
            Log.e(TAG, "error for NoSuchMethodError:" + err);
        }
    }

    // Records the step that is about to be applied, replacing the previous one.
    private void updateStep(String step) {
        if (App.debugEnabled) Log.w(TAG, "SET A IRIS6 CMD from last setp " + state.getLastCmdName() + " to " + step);
        state.setLastCmdName(step);
    }

    private void logSkippedCommand(String reason) {
        if (App.debugEnabled) Log.d(TAG, "not access cmd because ," + reason);
    }

    @Override
    public void restoreDefaultCct() {
        // Color modes 5 and 0 restore defaultCct, and any other mode restores 6500. Example: with
        // mode 3, this queues type 48 with value 6500 on the handler.
        int mode = state.getCurrentColorMode().getMode();
        sendCommand(2, 48, (5 == mode ||
                0 == mode) ? defaultCct : 6500);
    }

    @Override
    public void sendCommand(int command, int type, int value) {
        // Removes pending messages with what 1 or 2 before queuing, so a burst of updates keeps
        // only the newest pending write. The handler reads only the bundle, so the what value just
        // tags a message for removal. Because -1 marks a missing value in the handler, a value of
        // -1 sent this way is dropped.
        if(handler != null){
            handler.removeMessages(2);
            handler.removeMessages(1);

            Message message = Message.obtain();
            message.what = command;
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            bundle.putInt("value", value);
            message.setData(bundle);

            handler.sendMessage(message);

        }else{
            configureOneParam(type,value);
        }
    }

    @Override
    public void initialize(Context context) {
        // Order matters. prefs and contentResolver are set before anything reads them. Type 35
        // gets defaultCct, then type 48 gets 6500 outside default mode, or the current mode's
        // temperature plus type 39 set from adaptive_light (true gives 2, false gives 1, unset
        // counts as true). The handler is created last, so every write here runs synchronously.
        super.initialize(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        contentResolver = context.getContentResolver();

        configureOneParam(35,defaultCct);

        boolean defaultMode = ColorModePrefs.isDefaultMode(prefs);
        if (!defaultMode) {
            configureOneParam(48, 6500);
        } else {
            int cct = state.getCurrentColorMode().getTemperature();
            configureOneParam(48, cct);
            configureOneParam(39, prefs.getBoolean("adaptive_light", true) ? 2 : 1);
        }

        int uiMode = context.getResources().getConfiguration().uiMode;
        // This flag later picks 0 or 3 for type 42 in openMultimediaEnhancement.
        boolean isDarkMode = ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        state.setOnDarkMode(isDarkMode);

        App app = (App) context.getApplicationContext();
        handler = new CommandHandler(app.getBackgroundLooper());

    }

    @Override
    public void setSdr2HdrEnable(boolean checked) {
        // The step is recorded even when the guard below skips the command. Once the enforce flag
        // is set, it blocks updateAutoScreenColor, and sunshine open and close leave types 41 and
        // 42 alone.
        updateStep("enforceSDRToHDR");
        if (state.isEnforceSdrToHdr() || !isEnhanceEnabled() ||
                state.isOnReadingMode() || state.isNightMode()) {
            logSkippedCommand("isEnforceSDRToHDR need to be false and value = "
                    + state.isEnforceSdrToHdr()
                    + " && isMultimediaEnhancementOpend need to be true value = "
                    + isEnhancedByPreference()
                    + " && isOnReadingmode need to be false and  value = "
                    + state.isOnReadingMode()
                    + "&& isnight need to be false value = "
                    + state.isNightMode());
            return;
        }
        configureOneParam(40,2);
        configureOneParam(42,checked?1:2);
        configureOneParam(48,7000);
        state.setAdaptiveLightOn(false);
        state.setEnforceSdrToHdr(true);
    }

    @Override
    public void openSunshineScreen() {
        // Returns in night mode or when sunshine is already on. The flag is set before the writes.
        // Types 41 and 42 are written only when neither enhancement nor forced SDR-to-HDR is
        // active.
        updateStep("openSunshineScreen");
        if (state.isNightMode() || state.isSunshineScreen()) {
            return;
        }
        state.setSunshineScreen(true);
        if (!state.isMultimediaEnhancementOpened() && !state.isEnforceSdrToHdr()) {
            configureOneParam(41,0);
            configureOneParam(42,5);
        }
        configureOneParam(34,20000);
        configureOneParam(44,1);
    }

    @Override
    public void closeSunshineScreen() {
        updateStep("closeSunshineScreen");
        // Does not check night mode, so sunshine can still be turned off after night mode is
        // entered.
        if (!state.isSunshineScreen()) {
            return;
        }
        state.setSunshineScreen(false);
        configureOneParam(34,10000);
        configureOneParam(44,0);
        // As on opening, types 41 and 42 are left to enhancement or forced SDR-to-HDR.
        if (!state.isMultimediaEnhancementOpened() && !state.isEnforceSdrToHdr()) {
            configureOneParam(41,0);
            configureOneParam(42,0);
        }
    }

    @Override
    public void openReadingMode() {
        // Has no night-mode check, unlike reset. It writes both system settings using the resolver
        // from initialize, turns adaptive light off and ends auto SDR-to-HDR.
        updateStep("openReadingMode");
        if (state.isOnReadingMode()) {
            return;
        }
        state.setOnReadingMode(true);

        Settings.System.putInt(contentResolver, "reading_mode_always_enable", 1);
        state.setAdaptiveLightOn(false);
        Settings.System.putInt(contentResolver, "iris_readingmode", 1);
        closeAutoSdrToHdr();
    }

    @Override
    public void closeReadingMode() {
        updateStep("closeReadingmode");
        // A saved always-enable preference keeps reading mode on. disableOnNightMode clears that
        // preference, so a later close can proceed.
        boolean alwaysReadingMode = IrisEnhanceActivity.isReadingModeAlwaysEnable(prefs);
        if (!state.isOnReadingMode() || alwaysReadingMode) {
            return;
        }
        state.setOnReadingMode(false);
        Settings.System.putInt(contentResolver, "reading_mode_always_enable", 0);
        Settings.System.putInt(contentResolver, "iris_readingmode", 0);
        restoreSavedScreenColor();
    }

    @Override
    public void updateAutoScreenColor(int cct) {
        // Skips in night mode, reading mode or forced SDR-to-HDR. The colour temperature goes out
        // as type 35 through the handler. Type 39 is written as 2 only when adaptive light
        // switches from off to on, and then the controller is told the new value.
        updateStep("updateAutoScreenColor");
        if (state.isNightMode() || state.isOnReadingMode() || state.isEnforceSdrToHdr()) {
            return;
        }
        sendCommand(1,35,cct);
        if (!state.isAdaptiveLightOn()) {
            configureOneParam(39,2);
            state.setAdaptiveLightOn(true);
        }
        cctController.setState(cct);
    }

    @Override
    public void enhanceHdrScurve(boolean checked) {
        // When checked, it only sets the flag and writes nothing to the hardware. When unchecked,
        // it acts only if the flag was set, calling isEnhancedByPreference if the SDR-to-HDR
        // preference is on.
        updateStep("enhanceHdrScurve : " + checked);
        if (checked) {
            state.setEnhanceHdrScurve(true);
            return;
        }
        if (!state.isEnhanceHdrScurve()) {
            return;
        }
        if (IrisEnhanceActivity.isSdrToHdr(prefs)) {
            isEnhancedByPreference();
        }
        state.setEnhanceHdrScurve(false);
    }

    @Override
    protected void applyAdvVivid(ColorMode scrnCType) {
        super.applyAdvVivid(scrnCType);
    }

    @Override
    public void closeAutoSdrToHdr() {
        // Acts only while auto SDR-to-HDR is on. Because it ignores night and reading mode, the
        // night-mode and reading-mode paths can call it. Type 258 becomes 0 when grayscale is
        // reported, and 2 otherwise.
        if (state.isOnSdrToHdr()) {
            updateStep("closeAutoSdrToHdr");

            if(isGrayscaleReported()){
                configureOneParam(258,0);
            }else {
                configureOneParam(258,2);
            }
            state.setOnSdrToHdr(false);

        }
    }

    @Override
    public void closeEnforceSdrToHdr() {
        updateStep("closeEnforceSDRToHDR");
        if (!state.isEnforceSdrToHdr()) {
            return;
        }
        state.setEnforceSdrToHdr(false);
        // The enhancement flag is inverted before each call so that call acts. openMultimediaEnhancement runs only
        // when the flag is false; closeMultimediaEnhancement returns early when it is false, and
        // in night mode, so there an off flag is left off.
        if (state.isMultimediaEnhancementOpened()) {
            state.setMultimediaEnhancementOpened(false);
            openMultimediaEnhancement();
        } else if (!state.isNightMode()) {
            state.setMultimediaEnhancementOpened(true);
            closeMultimediaEnhancement();
        }
    }

    @Override
    public void disableOnNightMode() {
        // Night mode is set first, so openMultimediaEnhancement, closeMultimediaEnhancement and openAutoSdrToHdr
        // will not reapply effects. closeAutoSdrToHdr still runs because it checks only
        // onSdrToHdr.
        setNightModeEnabled(true);
        updateStep("disableOnNightModeActivated");
        // Clears the enhancement flag directly. With night mode already set,
        // closeMultimediaEnhancement would return early and write nothing.
        state.setMultimediaEnhancementOpened(false);
        // Clearing this preference keeps closeReadingMode from being blocked later.
        IrisEnhanceActivity.setReadingModeAlwaysEnable(prefs, false);
        configureOneParam(41,0);
        configureOneParam(42,0);
        configureOneParam(0,0);
        configureOneParam(40,1);
        configureOneParam(47,0);
        // Sends the sum as a single value, 512.
        configureOneParam(36,256+256);
        configureOneParam(37,0);

		closeAutoSdrToHdr();
        // Goes through sendCommand, so this write runs on the handler thread after the direct
        // writes above.
        restoreDefaultCct();
    }

    @Override
    public void reset() {
        // Like openReadingMode, but writes only reading_mode_always_enable and refuses in night
        // mode.
        updateStep("openReadingmodeForPkg");
        if (!state.isOnReadingMode() && !state.isNightMode()) {
            state.setOnReadingMode(true);

            Settings.System.putInt(contentResolver, "reading_mode_always_enable", 1);

            state.setAdaptiveLightOn(false);
            closeAutoSdrToHdr();
        }
    }

    @Override
    public void setHdrEnabled(boolean isgrayscale) {
        // Grayscale forces type 258 to 0 and clears the flag. Otherwise the preference chooses:
        // openAutoSdrToHdr, which may still refuse, or writing 2 to type 258 without touching the
        // flag.
        updateStep("handleHdrForGrayscale");
        if (isgrayscale) {
            configureOneParam(258,0);
            state.setOnSdrToHdr(false);
        } else {
            if (IrisEnhanceActivity.isSdrToHdr(prefs)) {
                openAutoSdrToHdr();
            } else {
                configureOneParam(258,2);
            }
        }
    }

    @Override
    public void openAutoSdrToHdr() {
        updateStep("openAutoSdrToHdr");
        // A foreground game blocks auto SDR-to-HDR before any other check.
        if (state.isGamePkgForeground()) {
            if (App.debugEnabled) Log.i(TAG, " now only isViVidMode can use sdrtohdr and game not enable autosdrtohdr");
            return;
        }
        if (isSdrToHdrOn() || isReadingModeOn() || state.isNightMode()||isGrayscaleReported()) {
            return;
        }
        configureOneParam(258,1);
        state.setOnSdrToHdr(true);
    }

    @Override
    public void openMultimediaEnhancement(){

        updateStep("openMultiMediaEnhancementInternal is open ?= " + state.isMultimediaEnhancementOpened() + " is night = " + state.isNightMode()+" isViVidMode "+ColorModePrefs.isDefaultMode(prefs));
        // The flag is set before the writes. Forced SDR-to-HDR is not checked, and
        // closeEnforceSdrToHdr relies on that to reapply enhancement. Type 42 gets 0 in dark mode
        // unless an image app is in the foreground, and 3 otherwise. Type 63 gets 6 on the special
        // model and 10 on every other model.
        if (!state.isMultimediaEnhancementOpened() && !state.isNightMode()) {

            state.setMultimediaEnhancementOpened(true);

            configureOneParam(40,3);

            configureOneParam(48,7000);
            configureOneParam(0,2);
            configureOneParam(41,0);

            if (state.isOnDarkMode() && !state.isImagePkgForeground()) {
                configureOneParam(42,0);
            } else {
                configureOneParam(42,3);
            }
            configureOneParam(38,1);
            configureOneParam(37,1);
            configureOneParam(62, 20);
            configureOneParam(63, App.isSpecialModel ? 6 : 10);

            configureOneParam(64, 10);
            configureOneParam(65, 10);
            configureOneParam(66, 40);
            configureOneParam(67, 40);
        }

    }

    @Override
    public void closeMultimediaEnhancement() {
        // lock is taken only here, so it only serializes concurrent calls to this method.
        synchronized (lock) {
            updateStep("closeMultimediaEnhancementInternal");
            // Returning in night mode keeps the values disableOnNightMode wrote directly.
            if (!state.isMultimediaEnhancementOpened() || state.isNightMode()) {
                return;
            }

            configureOneParam(40,1);
            configureOneParam(48,6500);
            configureOneParam(0,0);

            // Sunshine keeps 42 at 5, as openSunshineScreen sets it; otherwise 42 is cleared.
            if (state.isSunshineScreen()) {
                configureOneParam(41,0);
                configureOneParam(42,5);
            } else {
                configureOneParam(42,0);
            }

            // Clears type 43, the same type enterHbmMode writes.
            configureOneParam(43,0);

            configureOneParam(37,0);
            state.setMultimediaEnhancementOpened(false);
        }
    }

    @Override
    protected void displayNative() {
        updateStep("displayNative");
        // The vivid flag is set even when reading or night mode then skips the writes.
        state.setVivid(true);
        if (state.isOnReadingMode() || state.isNightMode()) {
            return;
        }
        state.getCurrentColorMode().getMode();
        configureOneParam(48,7000);
        configureOneParam(39,1);
        setColorMode(1,0);
        configureOneParam(40,1);
        state.setAdaptiveLightOn(false);
    }

    @Override
    protected void applyOledP3Mode() {
        updateStep("displayP3");
        // Clears the vivid flag in every case. Outside the special model this method writes
        // nothing to the hardware.
        state.setVivid(false);
        if (isReadingModeOn() || state.isNightMode()) {
            return;
        }
        if (App.isSpecialModel) {
            configureOneParam(48,6500);
            configureOneParam(39,1);
            setColorMode(1, 0x0);
            configureOneParam(40,4);
            state.setAdaptiveLightOn(false);
        }
    }

    @Override
    protected void applySrgbMode() {
        updateStep("DisplaySRGB");
        // Unlike the P3 mode, this applies on every model once reading and night mode are off.
        state.setVivid(false);

        if (isReadingModeOn() || state.isNightMode()) {
            return;
        }
        configureOneParam(48,6500);
        configureOneParam(39,1);
        setColorMode(0, 0x0);
        configureOneParam(40,5);
        state.setAdaptiveLightOn(false);
    }

    @Override
    protected void applyAdvP3(ColorMode scrnCType) {
        super.applyAdvP3(scrnCType);
    }

    @Override
    protected void applyAdvSrgb(ColorMode scrnCType) {
        super.applyAdvSrgb(scrnCType);
    }

    @Override
    public ColorMode[] getNColorModes() {
        // Builds a new array on every call, with six modes in this fixed order.
        return new ColorMode[]{
                ColorMode.OLED_VIVID,
                ColorMode.OLED_SRGB,
                ColorMode.OLED_P3,
                ColorMode.ADV_OLED_VIVID,
                ColorMode.ADV_OLED_SRGB,
                ColorMode.ADV_OLED_P3,
        };
    }

    @Override
    protected void setManualScreenColor(final int value) {
        updateStep("setManualScreenColor");
        // Refuses and logs an error in reading mode, night mode or adaptive tone.
        if (state.isOnReadingMode() || state.isNightMode() || state.isAdapterTone()) {
            Log.e(TAG, "error setManualScreenColor! isOnReadingmode = "
                    + state.isOnReadingMode() + " isNightMode= "
                    + state.isNightMode() + " isadaptertone =  " + state.isAdapterTone());
            return;
        }
        // A pending manual override is cleared, and that one call is absorbed without a write.
        if (cctController.getManualOverride()) {
            cctController.setManualOverride(false);
            return;
        }
        // Removes listeners before cancelling, so a cancelled animation does not send further
        // values after this one.
        if (animator != null && animator.isRunning()) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        // Queued as what 2 on the handler. Adaptive light is then turned off only if it was on.
        sendCommand(2,48,value);
        if (state.isAdaptiveLightOn()) {
            configureOneParam(39,1);
            state.setAdaptiveLightOn(false);
        }
    }

    /**
     * Static, so it keeps no reference to the manager. It runs on the background looper handed
     * over in initialize.
     */
    public static final class CommandHandler extends Handler {
        public CommandHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            if (bundle != null) {
                // -1 marks a missing key. A message missing either key, or carrying a real value
                // of -1, is ignored, and msg.what is never read.
                int type = bundle.getInt("type", -1);
                int value = bundle.getInt("value", -1);
                if (-1 != type && -1 != value) {
                    int ret = configureParams(type, new int[]{value}, 1);
                    if(App.debugEnabled) Log.i(TAG,"ON  handleMessage && send cmd on cmdthread TYPE ="+type+"parm = "+value+"result = "+ret);
                }
            }
        }
    }

    @Override
    public void enterHbmMode(boolean enable) {
        // Writes directly, with no state check and no step recorded.
        configureOneParam(43,enable ? 1 : 0);
    }


}
