/*
 * onCreate loads the chooser's preferences and registers the activity as the apps preference's
 * check listener, so every toggle reaches onCheckedChanged.
 */
package com.ralsalia.iris.readingmode;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.ralsalia.iris.IrisSettingsActivity;
import com.ralsalia.iris.R;

/**
 * Chooser started by the reading-mode screen's add-apps entry: every launcher app with a check
 * box, stored in the reading-mode app list. Any change returns RESULT_OK, so the caller rebuilds
 * its managed list.
 */
public class ReadingModeChooseActivity extends IrisSettingsActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only sets the result and leaves the activity open, so toggles that cancel each other out
        // still leave RESULT_OK.
        setResult(RESULT_OK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.reading_mode_choose);
        ((ReadingModeAppsPreference) findPreference("key_iris_readingmode_choose"))
                .setCheckedChangeListener(this);
    }
}
