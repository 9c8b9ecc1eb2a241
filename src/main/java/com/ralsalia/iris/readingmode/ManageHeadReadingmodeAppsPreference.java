/*
 * Multi-select reading-mode app list that keeps only the flagged entries from the parent's full
 * list, giving the managed subset.
 */
package com.ralsalia.iris.readingmode;

import android.content.Context;
import android.util.AttributeSet;

import com.ralsalia.iris.App;

import java.util.ArrayList;
import java.util.List;

public class ManageHeadReadingmodeAppsPreference extends ReadingModeAppsPreference {
    public ManageHeadReadingmodeAppsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isMultiSelect() {
        return true;
    }

    @Override
    protected List<App.ResolveEntry> buildItems() {
        List<App.ResolveEntry> filtered= new ArrayList<App.ResolveEntry>();
        List<App.ResolveEntry> all = super.buildItems();
        for (App.ResolveEntry entry : all) {
            // Unflagged entries are skipped, and an empty parent list gives an empty result.
            if (entry.isFlag()) {
                filtered.add(entry);
            }
        }
        return filtered;
    }

    public void refreshManagedApps(){
        // Called by ReadingmodeActivity on resume and after the add-apps screen returns RESULT_OK.
        setItems(buildItems());
    }
}
