/*
 * Preference fragment that shows the setup enhancement preferences with no list dividers and a
 * header view inflated from R.layout.view_displayenhancement_head.
 */
package com.ralsalia.iris.multimediaenhancement;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.ralsalia.iris.R;

public class MultiMediaEnhancementFragment extends PreferenceFragment {
    /**
     * Adds the header view at the top of the list, only once.
     */
    private void addHeaderSpacer() {
        // onResume runs on every return to the screen, so without this check each resume would add
        // another header.
        if (getListView().getHeaderViewsCount() != 0) {
            // The header has already been added, do nothing.
            return;
        }
        // Inflated with attachToRoot false and then given list-view layout params, so the header
        // fills the list's width.
        View spacerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_displayenhancement_head, getListView(), false);

        spacerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));


        getListView().addHeaderView(spacerView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.iris_setup_enhancement);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The divider is cleared again on each resume, before the header check.
        if (getListView() != null) {
            getListView().setDivider(null);
        }
        addHeaderSpacer();
    }
}
