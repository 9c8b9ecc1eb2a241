/*
 * Saves the current color mode and color temperature off the calling thread: save passes the
 * values to a handler on the application's background looper, which writes them to the default
 * shared preferences through ColorModePrefs. A mode or temperature equal to the last one seen
 * queues no write, and a pending write of the same kind is dropped before a new one is queued.
 */
package com.ralsalia.iris.program;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralsalia.iris.App;
import com.ralsalia.iris.screencolor.util.ColorModePrefs;
import com.ralsalia.iris.util.ColorMode;

class ColorModeSaver {

    private ColorModeSaveHandler handler;

    ColorModeSaver(Context context) {
        handler = new ColorModeSaveHandler(((App) context.getApplicationContext()).getBackgroundLooper(),
                PreferenceManager.getDefaultSharedPreferences(context));
    }

    public void save(ColorMode colorMode) {
        handler.sendSaveEvents(colorMode);
    }

    private static class ColorModeSaveHandler extends Handler {
        private static final int SAVE_COLOR_MODE = 0x00;
        private static final int SAVE_TEMPTURE = 0x01;
        /**
         * -1 makes the first save always queue a mode write; lastTemperature starts at 0, so a
         * first temperature of 0 is never written.
         */
        private int lastMode = -1;
        private int lastTemperature;
        private SharedPreferences prefs;

        public ColorModeSaveHandler(Looper looper, SharedPreferences preferences) {
            super(looper);
            this.prefs = preferences;
        }

        private void sendSaveEvents(ColorMode colorMode) {
            int nColorMode = colorMode.getMode();
            int nTemperature = colorMode.getTemperature();
            if (lastMode != nColorMode) {
                lastMode = nColorMode;
                Log.d("nxt@BlockHandle", "sendNcolormodeSaveEvent() called with: nColorMode = [" + colorMode + "]" + lastMode + "   " + nColorMode);
                // Removing the queued message keeps at most one mode write pending; handleMessage
                // reads lastMode when it runs, so it writes the newest value.
                if (hasMessages(SAVE_COLOR_MODE)) removeMessages(SAVE_COLOR_MODE);
                sendEmptyMessage(SAVE_COLOR_MODE);
            }

            if (nTemperature != lastTemperature) {
                lastTemperature = nTemperature;
                // The temperature check runs on its own, so a call that changes both values queues
                // two separate writes.
                if (hasMessages(SAVE_TEMPTURE)) removeMessages(SAVE_TEMPTURE);
                sendEmptyMessage(SAVE_TEMPTURE);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SAVE_COLOR_MODE:
                    ColorModePrefs.saveColorMode(lastMode, prefs);
                    break;
                case SAVE_TEMPTURE:
                    ColorModePrefs.saveColorTemperature(lastTemperature, prefs);
                    break;
                default:
                    break;
            }
        }
    }
}
