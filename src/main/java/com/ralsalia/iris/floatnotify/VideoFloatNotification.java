/*
 * Video variant of the prompt, counted as done once both the Secure video key and the System
 * notify_user_iris_video_effect flag are 1. startListening registers two observers on the main
 * looper; their changes refresh sdrEnabled and fullScreenEnabled and call showFloat. That posts a
 * VideoNotifyTask, which shows the base prompt only if both states are on and the listener does
 * not intercept. Showing it sets the System flag and unregisters both observers.
 */
package com.ralsalia.iris.floatnotify;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

public class VideoFloatNotification extends FloatNotification {
    public VideoFloatNotification(Context context) {
        super(context, "iris_notify_type_video");
    }

    public static boolean isVideoEnabled(ContentResolver resolver) {
        return 1 == Settings.Secure.getInt(resolver, "iris_notify_type_video", 0)
                && 1 == Settings.System.getInt(resolver, "notify_user_iris_video_effect",
                0);
    }

    boolean sdrEnabled;
    boolean fullScreenEnabled;
    private Sdr2HdrObserver sdr2HdrObserver;
    private FullScreenObserver fullScreenObserver;

    final boolean updateSdrState() {
        String prop = Settings.Secure.getString(this.resolver, "iris_video_sdr2hdr");
        // The value must be two characters ending in 1: "01" and "11" count as on, while "1", "10"
        // and null do not.
        this.sdrEnabled = prop != null && prop.length() == 2 && prop.endsWith("1");
        return this.sdrEnabled;
    }

    /**
     * An unset value reads as 0, so only an explicit 1 counts.
     */
    final boolean updateFullScreenState() {
        this.fullScreenEnabled = 1 == Settings.Secure.getInt(this.resolver,
                "iris_full_screen_surface",
                0);
        return this.fullScreenEnabled;
    }

    @Override
    public void showFloat(Context context) {
        // The base showFloat never runs from here directly; it runs only from the posted task, and
        // only after that task's checks pass.
        new Handler(Looper.getMainLooper()).post(new VideoNotifyTask(this, context));
    }

    // 直接显示提示窗口,不再经过检查
    void showFloatDirectly(Context context) {
        super.showFloat(context);
    }

    @Override
    public void notifyListenerType() {
        super.notifyListenerType();
        Settings.System.putInt(this.resolver, "notify_user_iris_video_effect", 1);
        // The first prompt has shown, so the observers that waited for it are let go.
        if (sdr2HdrObserver != null) {
            // Both observers are registered together in startListening, so the null check on one
            // covers both.
            this.resolver.unregisterContentObserver(sdr2HdrObserver);
            this.resolver.unregisterContentObserver(fullScreenObserver);
        }
    }

    /**
     * Does nothing once hasNotified is true. Both states are read before the observers start, so a
     * change to one setting is judged together with the current value of the other.
     */
    public void startListening(Context context) {
        if (!hasNotified()) {
            Log.d("VideoFloatNotification", "start listening first video notification");
            updateSdrState();
            updateFullScreenState();
            sdr2HdrObserver = new Sdr2HdrObserver(this, new Handler(Looper.getMainLooper()), context);
            fullScreenObserver = new FullScreenObserver(this, new Handler(Looper.getMainLooper()), context);
            this.resolver.registerContentObserver(Settings.Secure.getUriFor("iris_full_screen_surface"), false, fullScreenObserver);
            this.resolver.registerContentObserver(Settings.Secure.getUriFor("iris_video_sdr2hdr"), false, sdr2HdrObserver);
        }
    }

    public boolean hasNotified() {
        return isVideoEnabled(this.resolver);
    }
}
