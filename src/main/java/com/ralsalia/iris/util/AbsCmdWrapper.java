/*
 * Base class for display command wrappers: it owns a BaseCmdState, turns ColorMode requests into
 * calls on protected hooks, and forwards interface calls to methods under other names. The hooks
 * here are empty or return null, so subclasses supply the behavior. initialize reads the saved
 * vivid and advanced choices through ColorModePrefs and seeds the state, and it must run before
 * the preference-based queries, because preferences stays null until then. applyColorMode compares
 * each request with the cached state and calls only the hooks that a change needs;
 * getColorModeInfo packs the state into a new ColorModeInfo on each call.
 */
package com.ralsalia.iris.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralsalia.iris.App;
import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.program.EnhanceHandle;
import com.ralsalia.iris.program.IrisController;
import com.ralsalia.iris.program.ProgramFactory;
import com.ralsalia.iris.program.ProgramManager;
import com.ralsalia.iris.screencolor.ColorModeInfo;
import com.ralsalia.iris.screencolor.util.ColorModePrefs;

public abstract class AbsCmdWrapper implements EnhanceHandle, QdcmHelper.QdcmBridge {

    protected final BaseCmdState state;
    private SharedPreferences preferences;
    /**
     * Chosen from the App flags: 7775 when both isQcom and isT790 are set, 7350 when only isQcom
     * is set, otherwise 7.
     */
    public static final int DEFAULT_TEMPERATURE = App.isQcom ? App.isT790 ? 7775 : 7350 :7;


    public AbsCmdWrapper() {
        // createState runs inside this constructor, before a subclass's own field initializers, so
        // an override can rely only on what it creates itself.
        state  = createState();

    }


    /**
     * @return true if the enhancement is enabled
     */
    public boolean isEnhanceEnabled() {
        // preferences is null until initialize assigns it, and that value is passed on as it is.
        return IrisEnhanceActivity.isSdrToHdr(preferences);
    }

    protected BaseCmdState createState(){
        return new BaseCmdState();
    }

    /**
     * Returning null makes initialize leave the current mode unset.
     */
    public ColorMode findColorMode(int vividMode){
        return null;
    }

    /**
     * set color mode
     *
     * @param colorrmode
     */

    @Override
    public void setColorMode(ColorMode colorrmode){
        Log.d("nxt@AbsCmdWrapper", "setNColorMode() called with: colormode = ["+colorrmode+"]");
        applyColorMode(colorrmode, false);
        state.getCurrentColorMode().setTemperature(colorrmode.getTemperature());
    }

    /**
     * apply colormode
     *
     * @param colormode
     */
    public final void applyColorMode(ColorMode colormode, boolean changeSFlingerColorSpace){
        if(colormode == null){
            return;
        }
        // Each flag compares the request with the state before any update: the mode by identity,
        // the temperature with cachedCm, and the adapter flag with adapterTone.
        boolean sameMode = false, sameTemperature = false, sameAdapter = false;
        sameMode = state.getCurrentColorMode() == colormode;
        sameTemperature = (state.getCachedCm() == colormode.getTemperature());
        sameAdapter = (state.isAdapterTone() == colormode.isAdapterEnabled());
        // On a mode change the base handlers run first: advanced P3 and sRGB share the plain
        // handlers here, and advanced vivid falls to the default handler.
        if(!sameMode){
            state.setCurrentColorMode(colormode);
            switch (colormode){
                case OLED_P3:
                case ADV_OLED_P3:
                    applyOledP3Mode();
                    break;
                case QUAL_LCD_SRGB:
                case MTK_LCD_SRGB:
                case OLED_SRGB:
                case ADV_OLED_SRGB:
                case ADV_QUAL_LCD_SRGB:
                case ADV_MTK_LCD_SRGB:
                    applySrgbMode();
                    break;
                default:
                    displayNative();
                    break;
            }
        }

        // cachedCm and adapterTone start at 0 and false. A first basic mode with temperature 0
        // and adapter off therefore skips this step.
        if(!sameTemperature || !sameAdapter || (!sameMode && colormode.isAdvanced())){
            // Example: going from OLED_SRGB to ADV_OLED_P3 with equal temperature and adapter runs
            // applyOledP3Mode in the switch above and then applyAdvP3 here; going from OLED_P3 to
            // OLED_SRGB under the same conditions runs only applySrgbMode.
            state.setCachedCm(colormode.getTemperature());
            state.setAdapterTone(colormode.isAdapterEnabled());
            // Runs after the base handler when the mode changes too, so the advanced handler is
            // applied last.
            applyModeByType(colormode);
        }

        // Runs on every non-null call, even when no hook was called.
        ColorMode.resetOthersToDefault(state.getCurrentColorMode());

        if(App.debugEnabled){
            Log.d("nxt@AbsCmdWrapper", "setColorSpace () called &colormode=" + colormode.name() + " &changeSFlingerColorSpace="+changeSFlingerColorSpace + " &sameTemprature="+sameTemperature +" &sameMode="+sameMode+" &sameAdapter="+sameAdapter);
        }
    }

    /**
     * Applies the mode-specific settings, using the advanced handlers for advanced modes.
     */
    protected final void applyModeByType(ColorMode colormode){
        if(colormode == null){
            return;
        }
        switch (colormode){
            // Basic modes reach the same handlers as in the mode-change switch, so a basic mode
            // change that also alters temperature or adapter calls that handler twice, for example
            // applyOledP3Mode for OLED_P3.
            case OLED_P3:
                applyOledP3Mode();
                break;
            case ADV_OLED_P3:
                applyAdvP3(colormode);
                break;
            case QUAL_LCD_SRGB:
            case MTK_LCD_SRGB:
            case OLED_SRGB:
                applySrgbMode();
                break;
            case ADV_OLED_SRGB:
            case ADV_QUAL_LCD_SRGB:
            case ADV_MTK_LCD_SRGB:
                applyAdvSrgb(colormode);
                break;
            case ADV_OLED_VIVID:
            case ADV_QUAL_LCD_VIVID:
            case ADV_MTK_LCD_VIVID:
                applyAdvVivid(colormode);
                break;
            default:
                displayNative();
                break;
        }
    }


    @Override
    public void enterHbmMode(boolean enter) {
    }

    @Override
    public void onActivityChanged(String packageName, String activityName, int type){

    }

    @Override
    public void onDisplayStateChanged(boolean on, boolean brightnessOverrideByDb){

    }

    /**
     * check if support the feature.
     * @param featureType
     * @return
     */
    @Override
    public boolean isSupported(ProgramFactory.FeatureType featureType) {
        // The base answers true for every feature type.
        return true;
    }

    @Override
    public void onNightModeChanged(boolean nightOn){
    }


    public ColorMode findAdvColorMode(int advVividMode) {
        return null;
    }

    protected void applyAdvVivid(ColorMode mInternalNColorMode){}
    protected void applyAdvP3(ColorMode mInternalNColorMode){}
    protected void applyAdvSrgb(ColorMode mInternalNColorMode){}

    @Override
    public void setHdrEnabled(boolean enable){

    }

    @Override
    public void reset() {
    }

    protected void displayNative() {
    }

    protected void applyOledP3Mode() {

    }

    protected void applySrgbMode() {

    }




    public int getCurrentColorModeIndex() {
        // Returns the current mode's temperature value rather than a position, or -1 when no mode
        // is set, as after initialize with the base findColorMode.
        if (state.getCurrentColorMode() != null) {
            return state.getCurrentColorMode().getTemperature();
        }
        return -1;
    }

    protected ColorMode[] getNColorModes() {
     // A null list reaches ColorModeInfo as nColorModes; Arrays.equals treats two null arrays as
     // equal, and Arrays.hashCode gives 0 for null.
     return null;
    }


    public boolean isEnhancedByPreference(){
        return IrisEnhanceActivity.isMultimediaEnhancement(preferences);
    }

    @Override
    public void setOnDarkMode(boolean on){
        state.setOnDarkMode(on)
        ;
    }

    @Override
    public boolean isReadingModeOn() {
        return state.isOnReadingMode();
    }

    @Override
    public boolean isMultimediaEnhanced(){
        return state.isMultimediaEnhancementOpened();
    }

    @Override
    public final ColorModeInfo getColorModeInfo() {
        // Final and built fresh on each call, so callers get a snapshot; subclasses shape it only
        // through state and getNColorModes.
        return new ColorModeInfo(this.state.getCurrentColorMode(), this.getNColorModes(), this.state.getDefaultAdvMode());
    }

    @Override
    public boolean isSdrToHdrOn() {
        return state.isOnSdrToHdr();
    }

    @Override
    public boolean displaySrgb() {
        return state.isEnforceSdrToHdr();
    }

    public void setNightModeEnabled(boolean on) {
        state.setNightMode(on);
    }

    @Override
    public void initialize(Context context) {
        if(App.debugEnabled){
            Log.d("nxt@AbsCmdWrapper","cmd util wrapper init");
        }
        // With the base findColorMode(), the current mode becomes null.
        state.setCurrentColorMode(findColorMode(ColorModePrefs.getVividMode(context)));
        if (!ColorMode.isAdvancedMode(state.getCurrentColorMode())) {
            // A null result from findAdvColorMode leaves the default advanced mode unchanged, because
            // setDefaultAdvMode ignores null.
            state.setDefaultAdvMode(findAdvColorMode(ColorModePrefs.getAdvVividMode(context)));
        } else {

            int temperature = ColorModePrefs.getColorTemperature(context, state.getCurrentColorMode());
            // cacheSDR2HDR is true only on a TYPE_QCOMM host with mode 5 at DEFAULT_TEMPERATURE or
            // mode 7 at 6500. Those are exactly the values getColorTemperature returns when
            // nothing is saved, so on such a host with no saved temperature the write below is
            // skipped.
            boolean cacheSDR2HDR = ProgramManager.getInstance().getHost().getSettings() == ProgramFactory.ProgramType.TYPE_QCOMM &&
                    (state.getCurrentColorMode().getMode() == 5 && temperature == AbsCmdWrapper.DEFAULT_TEMPERATURE ||
                            state.getCurrentColorMode().getMode() == 7 && temperature == 6500);
            if (!cacheSDR2HDR) {
                state.getCurrentColorMode().setTemperature(ColorModePrefs.getColorTemperature(context, state.getCurrentColorMode()));
            }
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void applyConfig(IrisController ctx){
    }

    // FeatureControl calls that the wrappers implement under their own names.

    @Override
    public void openVisualEnhance() {
        closeMultimediaEnhancement();
    }

    @Override
    public void openVideoEnhance() {
        closeAutoSdrToHdr();
    }

    @Override
    public void closeVideoEnhance() {
        closeEnforceSdrToHdr();
    }

    @Override
    public void applyDefaultMode() {
        restoreSavedScreenColor();
    }

    @Override
    public void releaseResources() {
        disableOnNightMode();
    }

    @Override
    public void resetFeature() {
        refreshModes();
    }

    @Override
    public void setExtraMode(boolean isEnable) {
        setP3ByCamera(isEnable);
    }

    @Override
    public void setUltraDimming(boolean enable) {
        setHdrEnabled(enable);
    }

    @Override
    public void setAutoMode(boolean autoMode, boolean enter) {
        // autoMode goes in as the display-on flag and enter as brightnessOverrideByDb; the base
        // onDisplayStateChanged is empty, so nothing happens unless a subclass overrides it.
        onDisplayStateChanged(autoMode, enter);
    }

    @Override
    public void setVideoEnhance(boolean isEnable) {
        onReadingModeChanged(isEnable);
    }

    @Override
    public void setGameEnhance(boolean isEnable) {
        // Unlike its neighbours, this writes the state directly instead of forwarding to another
        // method.
        state.setGamePkgForeground(isEnable);
    }

    @Override
    public void setAutoTemperature(boolean isEnable) {
    }

    // Operations that only some wrappers have.

    @Override
    public void disableOnNightMode() {
    }

    @Override
    public void refreshModes() {
    }

    @Override
    public void setP3ByCamera(boolean foreground) {
    }

    @Override
    public void onReadingModeChanged(boolean on) {
    }

}
