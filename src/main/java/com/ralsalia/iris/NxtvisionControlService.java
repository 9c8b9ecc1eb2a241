/*
 * Exposes a bound control interface that reports and changes the display enhancement modes. The
 * state comes from the night display secure setting, the controller's reading mode and the default
 * shared preferences. The binder is created with the service, and creating it registers it as a
 * preference listener. Mode setters refuse to write while night display (code 1) or reading mode
 * (code 2) is active, and otherwise write a preference key. Two of those keys then fan out to
 * every registered remote callback. Observers for three settings are registered in onCreate and
 * removed in onDestroy.
 */
package com.ralsalia.iris;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.ralsalia.iris.program.FeatureControl;
import com.ralsalia.iris.program.ProgramManager;

public class NxtvisionControlService extends Service {

    /**
     * Built during field initialisation, before onCreate, using the application context rather
     * than this service.
     */
    ControlBinder binder = new ControlBinder(App.getAppContext());
    private FeatureControl controller;
    private final ContentObserver secureSettingObserver
            = new ServiceNightDisplayObserver(this, new Handler(Looper.getMainLooper()));

    private final ContentObserver readingModeObserver = new ModeSettingObserver(this, new Handler(Looper.getMainLooper()));


    private final ContentObserver readingModeAlwaysEnableObserver
            = new AltModeSettingObserver(this, new Handler(Looper.getMainLooper()));

    static String readingModeKey = "iris_readingmode";

    static String readingModeAlwaysEnableKey = "reading_mode_always_enable";


    /**
     * Reads the setting through getIntForUser, and a missing setting counts as not activated.
     */
    final boolean isNightDisplayActivated() {
        try {
            return 1 == Settings.Secure.getIntForUser(getContentResolver(),
                    Settings.Secure.NIGHT_DISPLAY_ACTIVATED, -2);
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }


    final boolean isReadingModeEnabled() {

        // True when either system key is 1. An absent key reads as 0.
        return  1==Settings.System.getInt(getContentResolver(),
                "iris_readingmode", 0)
                || 1== Settings.System.getInt(getContentResolver(),
                "reading_mode_always_enable", 0);

    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Must run before any binder call that reaches controller, since the mode methods
        // dereference it.
        controller = ProgramManager.getInstance().getHost();
        getContentResolver().registerContentObserver
                (Settings.Secure.getUriFor(Settings.Secure.NIGHT_DISPLAY_ACTIVATED), false
                        , secureSettingObserver
                );
        getContentResolver().registerContentObserver
                (Settings.System.getUriFor(readingModeKey), false
                        , readingModeObserver
                );
        getContentResolver().registerContentObserver
                (Settings.System.getUriFor(readingModeAlwaysEnableKey), false
                        , readingModeAlwaysEnableObserver
                );

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the binder's preference listener, so preference changes no longer broadcast after
        // the service is destroyed.
        if(binder!=null) binder.release();

        getContentResolver().unregisterContentObserver(secureSettingObserver);
        getContentResolver().unregisterContentObserver(readingModeObserver);
        getContentResolver().unregisterContentObserver(readingModeAlwaysEnableObserver);
    }


    /**
     * Binder returned from onBind. It also listens to the default shared preferences so that
     * preference writes are turned into callback broadcasts.
     */
    class ControlBinder extends IrisController.IrisControllerStub
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        public ControlBinder(Context context) {
            this.context=context;
            this.preferences= PreferenceManager.getDefaultSharedPreferences(this.context);
            this.preferences.registerOnSharedPreferenceChangeListener(this);
        }

        /**
         * Remote clients registered through registerCallback. Every broadcast over them runs under
         * lock.
         */
        final RemoteCallbackList<IrisControllerCallback> callbacks = new RemoteCallbackList<>();
        /**
         * Serialises dispatchEnableState and onSharedPreferenceChanged, because a
         * RemoteCallbackList allows only one beginBroadcast/finishBroadcast pass at a time.
         */
        private final Object lock = new Object();
        Context context;
        private SharedPreferences preferences;

        void release(){
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        void dispatchEnableState(boolean state) {
            synchronized (lock) {
                try {
                    final int N = callbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        // A dead client throws here; the others are still told and the broadcast
                        // is finished.
                        try {
                            callbacks.getBroadcastItem(i).onPowerOffChanged(state);
                        } catch (RemoteException e) {
                            Log.e("iris@NxtvisionControlService", "callback remote listener onPowerOffChanged error =" + e);
                        }
                    }
                    callbacks.finishBroadcast();
                } catch (final Exception e) {
                    Log.e("iris@NxtvisionControlService", "callback remote listener onPowerOffChanged error =" + e);
                }
            }
        }

        @Override
        public  void unregisterCallback(final IrisControllerCallback callback) {
            // Null callbacks are ignored, both here and in registerCallback.
            if (callback == null) return;
            callbacks.unregister(callback);
            Log.d("iris@NxtvisionControlService", "NOW has callback size = " + callbacks.getRegisteredCallbackCount());

        }


        @Override
        public void setSdrEnabled(final boolean open) {
            Log.d("iris@NxtvisionControlService", "conrtolDxoLce open?= " + open );

            controller.setSdr2HdrEnable(open);
        }


        @Override
        public boolean isActive() {
            boolean enabled = IrisEnhanceActivity.isSdrToHdr(preferences);
            Log.d("iris@NxtvisionControlService", "isVideoGameEnhancementOpen return ? " + enabled);
            if (App.debugEnabled)
                Log.d("iris@NxtvisionControlService", "NOW has callback size = " + callbacks.getRegisteredCallbackCount());


            return  enabled;
        }


        /**
         * Returns 0 when off and 1 when night display is on. Reading mode overrides both with 2,
         * for example night display on with reading mode on returns 2.
         */
        @Override
        public int getState() {
            boolean open = isNightDisplayActivated();
            int state = open ? 1 : 0;
            if (controller.isReadingModeOn()) state = 2;
            Log.d("iris@NxtvisionControlService", "ON isNxtvisionEnable called and  enable is ? " +state);
            return state;
        }


        @Override
        public  void registerCallback(final IrisControllerCallback callback) {
            if (callback == null) return;
            callbacks.register(callback);
            if (App.debugEnabled)
                Log.d("iris@NxtvisionControlService", "NOW has callback size = " + callbacks.getRegisteredCallbackCount());
        }

        @Override
        public boolean isRunning() {
            boolean enable = IrisEnhanceActivity.isMultimediaEnhancement(preferences);
            Log.d("iris@NxtvisionControlService", "isMultimediaEnhancementOpen return ? " + enable);
            if (App.debugEnabled)
                Log.d("iris@NxtvisionControlService", "NOW has callback size = " + callbacks.getRegisteredCallbackCount());

            return enable;
        }


        @Override
        public  boolean isSupported() {

            Log.d("iris@NxtvisionControlService", "noticeUserOnFirstViewFullScreenImage");
            Handler handler = new Handler(Looper.getMainLooper());
            // Posts the notification work to the main thread so the binder thread returns at once.
            // The result is always true.
            handler.post(new NotifyImageRunnable(this));

            return true;
        }


        @Override
        public  int getMode() {
            // Starts at 1, which is kept when adaptive light is on and night display is on.
            // Adaptive light off gives 3 regardless of the rest. Otherwise reading mode gives 2
            // and neither gives 0.
            int result = 1;
            boolean adaptiveLightIsEnable = preferences.getBoolean("adaptive_light", true);
            if (!adaptiveLightIsEnable) result = 3;
            else {
                boolean isNightDisplayActivated = isNightDisplayActivated();
                if (!isNightDisplayActivated)
                    result = controller.isReadingModeOn() ? 2 : 0;
            }
            Log.d("iris@NxtvisionControlService", "on isAdaptiveToneOpen & return resl = " + result );
            return result;
        }


        @Override
        public  int setImageMode(boolean open) {

            Log.d("iris@NxtvisionControlService", "ON controlAdaptiveTone open is ? " + open );

            // Night display is checked before reading mode, so with both on the caller gets 1.
            // Nothing is written unless 0 is returned.
            if (isNightDisplayActivated()) return 1;
            if (controller.isReadingModeOn()) return 2;

            // The pref is read back by getMode, where false yields 3.
            preferences.edit().putBoolean("adaptive_light", open).apply();
            return 0;
        }


        @Override
        public  int setVideoMode(boolean open) {
            Log.d("iris@NxtvisionControlService", "ON controlMultimediaEnhancement open is ? " + open );
            if (isNightDisplayActivated())
                return 1;
            if (controller.isReadingModeOn())
                return 2;
            // Writing this key triggers onSharedPreferenceChanged, which broadcasts
            // onGameChanged.
            preferences.edit().putBoolean("multimedia_enhancement", open).apply();
            return 0;
        }


        @Override
        public  int setGameMode(boolean open) {
            Log.d("iris@NxtvisionControlService", "ON controlVideoGameEnhancement open is ? " + open);

            if (isNightDisplayActivated()) return 1;
            if (controller.isReadingModeOn()) return 2;
            // Writing this key triggers onSharedPreferenceChanged, which broadcasts
            // onSdrChanged.
            preferences.edit().putBoolean("sdr_to_hdr", open).apply();
            return 0;
        }

        /**
         * Only the two enhancement keys produce broadcasts, and every other key is ignored. The
         * value sent is re-read from this binder's own preferences, so each client gets the stored
         * state after the write.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            synchronized (lock) {
                try {
                    if ("multimedia_enhancement".equals(key)) {
                        final boolean open = IrisEnhanceActivity.isMultimediaEnhancement(this.preferences);
                        final int N = callbacks.beginBroadcast();
                        for (int i = 0; i < N; i++) {
                            try {
                                callbacks.getBroadcastItem(i).onGameChanged(open);
                            } catch (RemoteException e) {
                                Log.e("iris@NxtvisionControlService", "callback remote listener " + key + " change error =" + e);
                            }
                        }
                        callbacks.finishBroadcast();
                    } else if ("sdr_to_hdr".equals(key)) {
                        final boolean open = IrisEnhanceActivity.isSdrToHdr(this.preferences);
                        final int N = callbacks.beginBroadcast();
                        for (int i = 0; i < N; i++) {
                            try {
                                callbacks.getBroadcastItem(i).onSdrChanged(open);
                            } catch (RemoteException e) {
                                Log.e("iris@NxtvisionControlService", "callback remote listener " + key + " change error =" + e);
                            }
                        }
                        callbacks.finishBroadcast();
                    }
                } catch (final Exception e) {
                    // Catches failures outside the per-client calls so a listener exception does
                    // not escape the preference callback.
                    Log.e("iris@NxtvisionControlService", "callback remote listener " + key + " change error =" + e);
                }
            }
        }

    }
}
