/*
 * Quick settings tile that toggles reading mode by flipping "reading_mode_always_enable" in the
 * default shared preferences. While the tile is listening, it follows that key to show an active
 * or inactive icon. From onCreate to onDestroy, a TileSettingsObserver watches night display and
 * clears the key when night display is on, and the tile shows that change if it is listening.
 */
package com.ralsalia.iris.readingmode;

import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import com.ralsalia.iris.R;

public class ReadingmodeTile extends TileService implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final ContentObserver settingsObserver =
            new TileSettingsObserver(this, new Handler(Looper.getMainLooper()));

    @Override
    public void onClick() {
        super.onClick();
        Log.d("ReadingmodeTile","onClick() called");
        boolean readingModeTurnedOn = !isEnabled();
        preferences.edit().putBoolean("reading_mode_always_enable", readingModeTurnedOn).apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the observer is registered because TileSettingsObserver reads this field.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered until onDestroy. TileSettingsObserver turns reading mode off when
        // night display turns on.
        getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.NIGHT_DISPLAY_ACTIVATED),
                false, settingsObserver);

    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(settingsObserver);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("reading_mode_always_enable".equals(key)) {
            updateTileState();
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        // The listener is registered only between start and stop listening, and updateTileState
        // then shows the current value straight away.
        preferences.registerOnSharedPreferenceChangeListener(this);
        updateTileState();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    private Icon getIcon(boolean on) {
        return Icon.createWithResource(this, on ? R.drawable.ic_readingmode_hl : R.drawable.ic_readingmode);
    }

    private String getLabel() {
        return getString(R.string.iris_readingmode);
    }

    /**
     * An unset key reads as off.
     */
    private boolean isEnabled() {
        return preferences.getBoolean("reading_mode_always_enable", false);
    }

    private boolean isAvailable() {
        return true;
    }

    /**
     * Package-private so TileSettingsObserver can write through it.
     */
    SharedPreferences preferences;

    private void updateTileState() {
        // getQsTile returns null when the tile is not bound, and then nothing is updated.
        Tile tile = getQsTile();
        if (tile == null) {
            return;
        }

        if (isAvailable()) {
            if (isEnabled()) {
                tile.setIcon(getIcon(true));
                tile.setState(Tile.STATE_ACTIVE);
            } else {
                tile.setIcon(getIcon(false));
                tile.setState(Tile.STATE_INACTIVE);
            }
        } else {
            tile.setState(Tile.STATE_UNAVAILABLE);
        }
        tile.setLabel(getLabel());
        tile.updateTile();
    }

    public boolean isNightDisplayActivated() {
        boolean activated = false;
        try {
            // True only when the setting equals 1; a missing setting throws
            // SettingNotFoundException, which leaves the result false.
            activated = 1 == Settings.Secure.getIntForUser(this.getContentResolver(),
                    Settings.Secure.NIGHT_DISPLAY_ACTIVATED, -2);
        } catch (Settings.SettingNotFoundException e) {
        }
        return activated;
    }
}
