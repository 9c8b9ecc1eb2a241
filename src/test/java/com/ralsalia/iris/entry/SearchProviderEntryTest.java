/*
 * Queries the search-indexables provider through the ContentResolver at its authority, so its
 * manifest registration is used rather than a direct instance. The XML-resource path must return
 * exactly one row, and the action, package and class in that row must resolve to
 * IrisEnhanceActivity. The raw and non-indexable-keys paths must return null.
 */
package com.ralsalia.iris.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.NxtvisionSearchIndexablesProvider;
import com.ralsalia.iris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Settings search queries the provider declared in the manifest (its checks on exported,
 * grantUriPermissions and READ_SEARCH_INDEXABLES run on attach) through its authority.
 */
@RunWith(DeviceTestRunner.class)
@Device("Boston")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchProviderEntryTest {

    @Test
    public void xmlQueryGivesMainScreenRowThatOpensIt() {
        App.isQcom = true;
        Application app = RuntimeEnvironment.getApplication();
        // create() attaches the provider with its manifest info, which registers the authority and
        // runs its attach checks. Without it the resolver queries below would find no provider.
        Robolectric.buildContentProvider(NxtvisionSearchIndexablesProvider.class).create();
        ContentResolver resolver = app.getContentResolver();
        String base = "content://com.ralsalia.iris.search/";

        // try-with-resources closes the cursor. The null results further down have nothing to
        // close.
        try (Cursor row = resolver.query(Uri.parse(base + SearchIndexablesContract.INDEXABLES_XML_RES_PATH),
                null, null, null, null)) {
            assertEquals(1, row.getCount());
            // A cursor starts before its first row, so the column reads need this move first.
            row.moveToFirst();
            assertEquals(R.xml.iris_enhance, row.getInt(row.getColumnIndex("xmlResId")));
            assertEquals(R.drawable.ic_iris, row.getInt(row.getColumnIndex("iconResId")));
            // The intent is rebuilt only from the row's columns, so a wrong package or class in
            // the row makes resolveActivity return null and the field access fail.
            Intent open = new Intent(row.getString(row.getColumnIndex("intentAction"))).setClassName(
                    row.getString(row.getColumnIndex("intentTargetPackage")),
                    row.getString(row.getColumnIndex("intentTargetClass")));
            assertEquals(IrisEnhanceActivity.class.getName(),
                    app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        }
        // The provider answers these paths with null, not an empty cursor.
        assertNull(resolver.query(Uri.parse(base + SearchIndexablesContract.INDEXABLES_RAW_PATH), null, null, null, null));
        assertNull(resolver.query(Uri.parse(base + SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH), null, null, null, null));
    }
}
