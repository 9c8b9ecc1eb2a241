/*
 * Shows an on-screen prompt for one of three notify types through the WindowManager, using two
 * overlay views: a FloatView with a text and a button, and a short-lived hint view. showFloat adds
 * the FloatView and reports visibility and type to the StateListener. When the button is first
 * pressed, FloatView calls show, which turns off night display or reading mode if either is on and
 * then reaches showHint, which writes the enhancement prefs and adds the hint. Tasks posted on the
 * views remove the hint after 2000 ms and end the night display wait, and close or the FloatView
 * timeout leads to onDismiss, which removes the FloatView and reports it hidden.
 */
package com.ralsalia.iris.floatnotify;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ralsalia.iris.App;
import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.R;
import com.ralsalia.iris.program.FeatureControl;
import com.ralsalia.iris.program.ProgramManager;

public class FloatNotification implements FloatNotifier {
    private WindowManager windowManager;
    private final String type;

    /**
     * Set through setStateListener; IrisNotificationManager implements it and keeps its per-type
     * flags and its visibility flag from these calls.
     */
    public static interface StateListener {
        void onTypeStateChanged(String type, boolean state);
        void onVisibilityChanged(boolean visible);

        /**
         * 返回true拦截提示,false显示提示
         * @param type 提示类型
         */
        boolean interceptNotification(String type);
    }

    /**
     * Protected so VideoFloatNotification reads and writes its settings through the same resolver.
     */
    protected ContentResolver resolver;
    private SharedPreferences prefs;
    private View hintView;
    /**
     * Package-private so ResetEyeComfortTask can reach it; null whenever no notify view is
     * attached.
     */
    FloatView notifyView;
    private FeatureControl settingsHelper;
    protected StateListener stateListener;

    public FloatNotification(Context context, String type) {
        windowManager = ((WindowManager) context.getSystemService(Context. WINDOW_SERVICE));
        resolver = context.getContentResolver();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.type = type;
        // Only the game, image and video keys pass; null or any other string throws, so every
        // instance carries one of these three keys.
        if (this.type == null || !("iris_notify_type_game".equals(this.type)
                || "iris_notify_type_image".equals(this.type)
                || "iris_notify_type_video".equals(this.type))) {
            throw new IllegalArgumentException("notification type Illegal");
        }
        settingsHelper = ProgramManager.getInstance().getHost();
    }

    /**
     * A type counts as enabled when its Secure setting is 1, with 0 when unset; video also needs
     * its System flag, as checked in isVideoEnabled.
     */
    public static boolean isTypeEnabled(ContentResolver resolver, String type) {
        if ("iris_notify_type_video".equals(type)) {
            return VideoFloatNotification.isVideoEnabled(resolver);
        }
        return Settings.Secure.getInt(resolver, type, 0) == 1;
    }

    // 禁用护眼模式
    private void disableNightDisplay(Context context) {
        Settings.Secure.putInt(context.getContentResolver(), "night_display_activated", 0);
    }

    private FloatView createNotifyView(Context context) {
        return new FloatView(context, this);
    }

    /**
     * Clearing the field after removal makes a second call do nothing.
     */
    private void removeNotifyView() {
        if (notifyView != null) {
            windowManager.removeView(notifyView);
            notifyView = null;
        }
    }

    /**
     * Package-private for RemoveHintTask; because the field is cleared, showHint can call this
     * whether or not a hint is up.
     */
    void removeHintView() {
        if (hintView != null) {
            windowManager.removeView(hintView);
            hintView = null;
        }
    }

    /**
     * Only a stored value of 1 reports true; a SettingNotFoundException is swallowed and gives
     * false.
     */
    private boolean isNightDisplayOn(Context context) {
        try {
            if (Settings.Secure.getIntForUser(context.getContentResolver(), "night_display_activated", -2) == 1) {
                return true;
            }
        } catch (Settings.SettingNotFoundException e) {
        }
        return false;
    }
    /**
     * The hint sits at y 550 and the notify window at y 900, so the two overlays do not share a
     * position.
     */
    private WindowManager.LayoutParams createHintParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSLUCENT;
        params.type = 2006;
        params.width = -2;
        params.height = -2;
        params.y = 550;
        return params;
    }

    private boolean isReadingModeOn(Context context) {
        return this.settingsHelper.isReadingModeOn();
    }

    private WindowManager.LayoutParams createNotifyParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSLUCENT;
        params.type = 2003;
        params.flags = 32;
        params.width = -2;
        params.height = -2;
        params.y = 900;
        return params;
    }

    /**
     * Without a notify view the hint shows at once; with one, its button ignores presses for 2000
     * ms until ResetEyeComfortTask clears the flag and calls showHint.
     */
    private void showWithNightDisplay(Context context) {
        disableNightDisplay(context);
        if (this.notifyView != null) {
            this.notifyView.setEyeConfortModeAnaimating(true);
            this.notifyView.postDelayed(new ResetEyeComfortTask(this, context), 2000);
        } else {
            showHint(context);
        }
    }

    /**
     * Records both enhancement prefs as on and shows the hint for 2000 ms; a hint still up is taken
     * down first, so only one is ever on screen. The notify view is added only when absent, so it
     * is never added twice. Its 10 s timeout restarts on every call.
     */
    final void showHint(Context context) {
        prefs.edit().putBoolean("multimedia_enhancement", true).apply();
        prefs.edit().putBoolean("sdr_to_hdr", true).apply();
        removeHintView();
        this.hintView = LayoutInflater.from(context).inflate(com.ralsalia.iris.App.isQcom ?
                R.layout.view_float_notification_ison : R.layout.mtk_float_notification_ison,null);
        windowManager.addView(hintView, createHintParams());
        hintView.postDelayed(new RemoveHintTask(this), 2000);

        if (this.notifyView == null) {
            this.notifyView = createNotifyView(context);
            windowManager.addView(this.notifyView, createNotifyParams());
        }
        notifyView.refreshTimeout();
        notifyView.showTexts();
    }
    /**
     * The always-enable pref is cleared before reading mode is closed, and the hint then shows
     * with no wait.
     */
    private void enableAndShowHint(Context context) {
        IrisEnhanceActivity.setReadingModeAlwaysEnable(this.prefs, false);
        this.settingsHelper.closeReadingMode();
        showHint(context);
    }

    @Override
    public void close() {
        onDismiss();
    }

    /**
     * Night display is checked first, so when both it and reading mode are on only night display
     * is turned off here.
     */
    @Override
    public void show(Context context) {
        if (isNightDisplayOn(context)) {
            showWithNightDisplay(context);
        } else if (isReadingModeOn(context)) {
            enableAndShowHint(context);
        } else {
            showHint(context);
        }
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public String getType() {
        return type;
    }

    /**
     * The listener hears that a prompt is visible and that this type has shown; the manager then
     * refuses every new prompt until onDismiss, and this type after that.
     */
    @Override
    public void showFloat(Context context) {
        if (com.ralsalia.iris.App.debugEnabled) {
            Log.d("FloatNotification", "showNotification() called with: context = [" + context + "]");
        }
        this.notifyView = createNotifyView(context);
        WindowManager.LayoutParams params = createNotifyParams();
        windowManager.addView(this.notifyView, params);
        this.notifyView.setFocusable(true);
        this.notifyView.setFocusableInTouchMode(true);
        if (this.stateListener != null) {
            this.stateListener.onVisibilityChanged(true);
        }
        notifyListenerType();
    }

    /**
     * Reports the type with state true; VideoFloatNotification overrides this to also set its
     * System flag and drop its observers.
     */
    public void notifyListenerType() {
        if (stateListener != null) {
            stateListener.onTypeStateChanged(getType(), true);
        }
    }

    /**
     * Reached from close and from the FloatView timeout; reporting false lets the manager's
     * showNotification create prompts again.
     */
    @Override
    public void onDismiss() {
        removeNotifyView();
        if (stateListener != null) {
            stateListener.onVisibilityChanged(false);
        }
    }
}
