/*
 * Content observer that makes the given tile refresh itself on every change notification, whatever
 * URI changed, on the handler passed at construction.
 */
package com.ralsalia.iris;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class TileSettingObserver extends ContentObserver {
    final NxtvisionTile tile;

    TileSettingObserver(NxtvisionTile tile, Handler handler) {
        super(handler);
        this.tile = tile;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        tile.refreshTile();
    }
}
