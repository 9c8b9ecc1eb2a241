/*
 * Multi-select list of multimedia enhancement apps that keeps only the entries whose flag is set,
 * narrowing the parent's full list to the managed subset.
 */
package com.ralsalia.iris.multimediaenhancement;

import android.content.Context;
import android.util.AttributeSet;

import com.ralsalia.iris.App;

import java.util.ArrayList;
import java.util.List;

public class ManageHeadMultimediaEnhancementAppsPreference extends MultiMediaEnhancementAppsPreference {

    public ManageHeadMultimediaEnhancementAppsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isMultiSelect() {
        return true;
    }

    @Override
    protected List<App.ResolveEntry> buildItems() {
        List<App.ResolveEntry> filtered= new ArrayList<>();
        List<App.ResolveEntry> all = super.buildItems();
        for (App.ResolveEntry entry : all) {
            // Entries without the flag are dropped, and an empty parent list gives an empty
            // result.
            if (entry.isFlag()) {
                filtered.add(entry);
            }
        }
        return filtered;
    }

    public void queryLauncherApps(){
        // Rebuilds the filtered list and sets it again, for example after the add-apps screen
        // reports a change.
        setItems(buildItems());
    }
}
