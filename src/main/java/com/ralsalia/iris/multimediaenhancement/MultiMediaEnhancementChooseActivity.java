/*
 * App picker screen that sets its result to RESULT_OK as soon as any entry's checkbox changes, so
 * the screen that started it for a result knows to refresh. It registers itself as the
 * checked-change listener of the "key_iris_multimedia_choose" preference and unregisters that
 * preference's observer in onDestroy.
 */
package com.ralsalia.iris.multimediaenhancement;

import android.app.ActionBar;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.ralsalia.iris.R;
import com.ralsalia.iris.IrisSettingsActivity;

public class MultiMediaEnhancementChooseActivity extends IrisSettingsActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Set on every change; if the user changes nothing, no result is set and the default
        // canceled result stays.
        setResult(RESULT_OK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.multi_media_enhancement_choose);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        ((MultiMediaEnhancementAppsPreference)findPreference("key_iris_multimedia_choose"))
                .setCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((MultiMediaEnhancementAppsPreference)findPreference("key_iris_multimedia_choose")).unregister();
    }
}
