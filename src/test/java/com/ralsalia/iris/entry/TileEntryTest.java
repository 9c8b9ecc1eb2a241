/*
 * Runs both quick settings tiles through their System UI lifecycle on the "Boston" profile. The
 * test creates each tile, starts it listening and clicks it. It then reads the live Tile objects
 * and the default shared preferences to check state, label and icon. The first test covers the
 * coupling between tiles: pinned reading mode makes the enhancement tile unavailable, and night
 * display clears reading mode and keeps enhancement unavailable until it is turned off. The second
 * test checks that create and destroy leave the number of night-display content observers
 * unchanged.
 */
package com.ralsalia.iris.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import java.util.List;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.NxtvisionTile;
import com.ralsalia.iris.R;
import com.ralsalia.iris.readingmode.ReadingmodeTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Both quick settings tiles on an Iris3 device, created, listened to and tapped as System UI does.
 */
@RunWith(DeviceTestRunner.class)
@Device("Boston")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TileEntryTest {

    /**
     * onStartListening comes before any reads, as in System UI. The returned service's getQsTile
     * object is then updated in place, so the test holds on to it and reads it again after each
     * action.
     */
    private static TileService listening(Class<? extends TileService> type) {
        TileService tile = Robolectric.buildService(type).create().get();
        tile.onStartListening();
        return tile;
    }

    @Test
    public void tapsSwitchPreferencesAndNightDisplayOverridesBothTiles() {
        App.isQcom = true;
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        TileService nxtvision = listening(NxtvisionTile.class);
        TileService readingMode = listening(ReadingmodeTile.class);
        Tile nxt = nxtvision.getQsTile();
        Tile reading = readingMode.getQsTile();
        assertEquals(app.getString(R.string.iris_label), nxt.getLabel());
        assertEquals(app.getString(R.string.iris_readingmode), reading.getLabel());

        // Both preferences default to on, so the first tap turns both off.
        assertEquals(Tile.STATE_ACTIVE, nxt.getState());
        // Both preferences start true, so one click writes false to both and shows the
        // non-highlighted icon.
        nxtvision.onClick();
        assertEquals(Tile.STATE_INACTIVE, nxt.getState());
        assertEquals(R.drawable.ic_nxtvisotion_tile, nxt.getIcon().getResId());
        assertFalse(prefs.getBoolean("multimedia_enhancement", true));
        assertFalse(prefs.getBoolean("sdr_to_hdr", true));
        // A mixed pair shows inactive, and the next tap turns both on.
        prefs.edit().putBoolean("sdr_to_hdr", true).apply();
        assertEquals(Tile.STATE_INACTIVE, nxt.getState());
        nxtvision.onClick();
        assertEquals(Tile.STATE_ACTIVE, nxt.getState());
        assertEquals(R.drawable.ic_nxtvisotion_tile_hl, nxt.getIcon().getResId());
        assertTrue(prefs.getBoolean("multimedia_enhancement", false));

        // Pinned reading mode makes the enhancement tile unavailable.
        assertEquals(Tile.STATE_INACTIVE, reading.getState());
        readingMode.onClick();
        assertEquals(Tile.STATE_ACTIVE, reading.getState());
        assertEquals(R.drawable.ic_readingmode_hl, reading.getIcon().getResId());
        assertEquals(Tile.STATE_UNAVAILABLE, nxt.getState());
        readingMode.onClick();
        assertEquals(Tile.STATE_INACTIVE, reading.getState());
        assertEquals(Tile.STATE_ACTIVE, nxt.getState());

        // Night display turned on clears pinned reading mode and keeps the enhancement tile
        // unavailable until it is turned off.
        readingMode.onClick();
        // A Secure settings write notifies content observers through the main looper, so the idle
        // that follows is what delivers the change to both tiles.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.NIGHT_DISPLAY_ACTIVATED, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("reading_mode_always_enable", true));
        assertEquals(Tile.STATE_INACTIVE, reading.getState());
        assertEquals(Tile.STATE_UNAVAILABLE, nxt.getState());
        // Turning night display off with reading mode already cleared brings the enhancement tile
        // back to active.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.NIGHT_DISPLAY_ACTIVATED, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Tile.STATE_ACTIVE, nxt.getState());
    }

    @Test
    public void destroyedTilesStopWatchingNightDisplay() {
        // This test counts observers on the night-display URI before and after. It passes only if
        // every observer a tile's onCreate registers is removed by its onDestroy.
        Application app = RuntimeEnvironment.getApplication();
        Uri night = Settings.Secure.getUriFor(Settings.Secure.NIGHT_DISPLAY_ACTIVATED);
        int before = shadowOf(app.getContentResolver()).getContentObservers(night).size();
        for (Class<? extends TileService> type : List.of(NxtvisionTile.class, ReadingmodeTile.class)) {
            try {
                // onCreate and onDestroy run on one fresh instance, so any observer it leaves
                // behind changes the count.
                Robolectric.buildService(type).create().get().onDestroy();
            } catch (ClassCastException hostShadow) {
                // The host's TileService shadow fails in Service.onDestroy, after the tile's own part.
            }
        }
        assertEquals(before, shadowOf(app.getContentResolver()).getContentObservers(night).size());
    }
}
