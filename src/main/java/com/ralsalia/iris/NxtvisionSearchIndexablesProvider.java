/*
 * Gives the system settings search a single XML resource entry that points back to the enhancement
 * activity. It returns no raw data rows and no non-indexable keys.
 */
package com.ralsalia.iris;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;

public class NxtvisionSearchIndexablesProvider extends SearchIndexablesProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
        // One row: the enhancement preferences XML with rank 1000 and an explicit MAIN intent to
        // IrisEnhanceActivity, so a search hit opens that screen.
        cursor.newRow().add("rank", 1000)
                .add("xmlResId", R.xml.iris_enhance)
                .add("className", null)
                .add("iconResId", R.drawable.ic_iris)
                .add("intentAction", "android.intent.action.MAIN")
                .add("intentTargetPackage", "com.ralsalia.iris")
                .add("intentTargetClass", IrisEnhanceActivity.class.getName());
        return cursor;
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        return null;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        return null;
    }

}
