/*
 * Runs the quick settings tile that toggles multimedia enhancement and SDR-to-HDR together. The
 * tile state is derived from the shared preferences and the night display setting. While the tile
 * is listening, preference changes to the relevant keys redraw it. A click writes both
 * preferences, which in turn triggers that redraw.
 */
package com.ralsalia.iris;

import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

public class NxtvisionTile extends TileService implements SharedPreferences.OnSharedPreferenceChangeListener {


    private SharedPreferences preferences;
    private final ContentObserver nightDisplayObserver = new TileSettingObserver(this, new Handler(Looper.getMainLooper()));

    private Icon createIcon(final boolean active) {
        return Icon
                .createWithResource(this, active ? R.drawable.ic_nxtvisotion_tile_hl : R.drawable.ic_nxtvisotion_tile);
    }

    private String getTileLabel() {
        return getString(R.string.iris_label);
    }

    private boolean isReadingModeAlwaysOn() {
        return IrisEnhanceActivity.isReadingModeAlwaysEnable(preferences);
    }

    /**
     * The tile is unavailable while night display is on or reading mode is set to always-on.
     */
    private boolean isTileAvailable() {
        return !isNightDisplayActivated() &&
                !isReadingModeAlwaysOn() ;
    }

    /**
     * Active only when both preferences are true. One on and one off shows as inactive.
     */
    private boolean isTileActive() {
        return IrisEnhanceActivity.isMultimediaEnhancement(preferences) &&
                IrisEnhanceActivity.isSdrToHdr(preferences)
                ;
    }


    final void refreshTile() {
        final Tile tile = getQsTile();
        // getQsTile can be null outside the listening window, in which case there is nothing to
        // update.
        if (tile == null)
            return;
        if (isTileAvailable()) {
            if (isTileActive()) {
                tile.setIcon(createIcon(true));
                tile.setState(Tile.STATE_ACTIVE);
            } else {
                tile.setIcon(createIcon(false));
                tile.setState(Tile.STATE_INACTIVE);
            }
        } else tile.setState(Tile.STATE_UNAVAILABLE);
        tile.setLabel(getTileLabel());
        tile.updateTile();
    }

    public boolean isNightDisplayActivated() {
        try {
            return 1 == Settings.Secure.getIntForUser(getContentResolver(),
                    Settings.Secure.NIGHT_DISPLAY_ACTIVATED, -2);
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }


    @Override
    public void onClick() {
        super.onClick();

        // Toggling is based on the combined state. If only one preference was on, the tile was
        // inactive, so both become true. If both were on, both become false.
        boolean active = isTileActive();

        preferences.edit().putBoolean("multimedia_enhancement", active ? false : true).apply();
        preferences.edit().putBoolean("sdr_to_hdr", active ? false : true).apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        getContentResolver().registerContentObserver
                (Settings.Secure.getUriFor(Settings.Secure.NIGHT_DISPLAY_ACTIVATED), false
                        , nightDisplayObserver
                );
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(nightDisplayObserver);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("multimedia_enhancement".equals(key)
                || "sdr_to_hdr".equals(key)
                || "reading_mode_always_enable".equals(key)) {
            refreshTile();
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        // The listener is attached only between onStartListening and onStopListening. Preference
        // changes made while the tile is not listening are picked up by the refreshTile call here.
        preferences.registerOnSharedPreferenceChangeListener(this);
        refreshTile();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
