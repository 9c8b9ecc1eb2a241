/*
 * Content observer for the quick settings tile: on any change it checks night display and, when
 * night display is active, turns reading mode off through the tile's preferences.
 */
package com.ralsalia.iris.readingmode;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.ralsalia.iris.IrisEnhanceActivity;

class TileSettingsObserver extends ContentObserver {

    final ReadingmodeTile tile;

    TileSettingsObserver(ReadingmodeTile tile, Handler handler) {
        super(handler);
        this.tile = tile;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // When night display is off nothing happens; this observer never turns reading mode on.
        if (tile.isNightDisplayActivated()) {
            IrisEnhanceActivity.setReadingModeAlwaysEnable(tile.preferences, false);
        }
    }

}
