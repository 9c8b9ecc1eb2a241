/*
 * Shared coordinator that decides whether a prompt of a given type may appear and creates it. init
 * reads which types already have their Secure flag set and starts the video observers when the
 * video flags are not both set. showNotification builds a prompt through the factory only when its
 * type is not blocked and no prompt is visible, and the prompts report back through the
 * StateListener methods, which update the same flags. interceptNotification lets the posted video
 * check be vetoed by the enhancement prefs or by the foreground package.
 */
package com.ralsalia.iris.floatnotify;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.util.AppListManager;
import com.ralsalia.iris.util.ForegroundUtils;

/**
 * This class:
 * <pre>
 *     1.provides action interface to visitor
 *     2.monitors status changes of view
 * </pre>
 */

public class IrisNotificationManager implements FloatNotification.StateListener{
    private ContentResolver resolver;
    private SharedPreferences prefs;
    private ForegroundUtils helper;

    /**
     * Per-type flags: true means the type already has its Secure flag set or has shown, which
     * blocks further prompts of that type.
     */
    private boolean videoEnabled;
    private boolean gameEnabled;
    private boolean imageEnabled;
    /**
     * While true, showNotification refuses every type.
     */
    private boolean notificationVisible;
    private NotificationFactory factory;
    private static IrisNotificationManager instance;

    private IrisNotificationManager() {
    }

    public static IrisNotificationManager getInstance() {
        if (instance == null) {
            instance = new IrisNotificationManager();
        }
        return instance;
    }

    /**
     * Creates the video subclass for the video key and the base class otherwise, and sets the
     * manager as listener each time so state flows back into these flags.
     */
    private final class NotificationFactory {
        public FloatNotifier create(Context context, String type) {
            FloatNotification notification;
            if ("iris_notify_type_video".equals(type)) {
                notification = new VideoFloatNotification(context);
            } else {
                notification = new FloatNotification(context, type);
            }
            notification.setStateListener(IrisNotificationManager.this);
            return notification;
        }
    }

    /**
     * The video prompt is built here only to register its observers when the video flags are not
     * both set, so a later playback with both settings on can show it.
     */
    private void initState(Context context) {
        videoEnabled = FloatNotification.isTypeEnabled(resolver, "iris_notify_type_video");
        if (!videoEnabled) {
            VideoFloatNotification videoNotification = (VideoFloatNotification) factory.create(context, "iris_notify_type_video");
            videoNotification.startListening(context);
        }
        gameEnabled = FloatNotification.isTypeEnabled(resolver, "iris_notify_type_game");
        imageEnabled = FloatNotification.isTypeEnabled(resolver, "iris_notify_type_image");
        Log.d("IrisNotificationManager", "initShowStateVIDEO = " + videoEnabled + " game =" + gameEnabled + "image = " + imageEnabled);
    }

    /**
     * Also writes Secure flags: image and game are enabled only when their pref is on, but video
     * is enabled on every call. Example: multimedia on and SDR off gives true for image, which is
     * enabled, false for game, and false for video while its Secure and System flags are still set
     * to 1.
     */
    private boolean isForcedByEnhance(String type) {
        boolean isMultimediaEnhancement = IrisEnhanceActivity.isMultimediaEnhancement(prefs);
        boolean isSdrToHdr = IrisEnhanceActivity.isSdrToHdr(prefs);
        boolean result = false;
        switch (type) {
            case "iris_notify_type_image":
                result = isMultimediaEnhancement;
                if (result) {
                    enableType(type);
                }
                break;
            case "iris_notify_type_game":
                result = isSdrToHdr;
                if (result) {
                    enableType(type);
                }
                break;
            case "iris_notify_type_video":
                result = isSdrToHdr;
                enableType(type);
                break;
        }
        return result;
    }

    /**
     * True blocks the prompt: the type is forced by the prefs, already enabled, or an unknown key.
     */
    private boolean isTypeBlocked(String type) {
        if (isForcedByEnhance(type)) {
            return true;
        }
        switch (type) {
            case "iris_notify_type_image":
                return imageEnabled;
            case "iris_notify_type_game":
                return gameEnabled;
            case "iris_notify_type_video":
                return videoEnabled;
            default:
                return true;
        }
    }

    /**
     * For video the System flag is set too, so isVideoEnabled turns true and a later init starts
     * no video observers.
     */
    private void enableType(String type) {
        Settings.Secure.putInt(resolver, type, 1);
        if ("iris_notify_type_video".equals(type)) {
            Settings.System.putInt(resolver, "notify_user_iris_video_effect", 1);
        }
    }

    /**
     * Must run before showNotification or interceptNotification, since both use factory, resolver
     * and prefs.
     */
    public void init(Context context) {
        factory = new NotificationFactory();
        resolver = context.getContentResolver();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        initState(context);
    }

    public void setHelper(ForegroundUtils helper) {
        this.helper = helper;
    }

    /**
     * Unknown keys are ignored; FloatNotification passes true, marking the type as shown.
     */
    @Override
    public void onTypeStateChanged(String type, boolean state) {
        switch (type) {
            case "iris_notify_type_image":
                imageEnabled = state;
                break;
            case "iris_notify_type_game":
                gameEnabled = state;
                break;
            case "iris_notify_type_video":
                videoEnabled = state;
                break;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        notificationVisible = visible;
    }

    /**
     * isTypeBlocked runs twice per call, once for the log and once for the test, so its Settings
     * writes happen twice. True means showFloat was called; for video that only posts a task,
     * which may still show nothing.
     */
    public boolean showNotification(Context context, String type) {
        Log.d("IrisNotificationManager", "showNotification() called with: context = ["
                + context + "], type = [" + type + "]checkShow =" + isTypeBlocked(type));
        if (!isTypeBlocked(type) && !notificationVisible) {
            factory.create(context, type).showFloat(context);
            return true;
        }
        return false;
    }

    /**
     * Suppresses when the prefs force the type, or, for video with a helper set, when the
     * foreground package is in the video blacklist; every other case returns false.
     */
    @Override
    public boolean interceptNotification(String type) {
        boolean isforcedType = isForcedByEnhance(type);
        if (isforcedType) {
            return true;
        }
        Log.d("IrisNotificationManager", " ON interceptNotification  && checkIrisSpOpen close");
        if (helper != null && "iris_notify_type_video".equals(type)) {
            String currentTopPackage = helper.getCurrentPackage();
            return AppListManager.getInstance()
                    .isInVideoNotificationBlacklist(currentTopPackage);
        }
        Log.d("IrisNotificationManager", " manager not interceptNotification " + type);
        return false;
    }
}
