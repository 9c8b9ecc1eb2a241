/*
 * Setup-wizard screen that shows MultiMediaEnhancementFragment in R.id.fl_screen_color and, when
 * its next button is tapped, asks the setup wizard for its next step through
 * WizardManagerHelper.getNextIntent with RESULT_OK.
 */
package com.ralsalia.iris.multimediaenhancement;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.ralsalia.iris.R;
import com.ralsalia.iris.BaseActivity;

public class DisplayEnhancemntSetupActivity extends BaseActivity implements View.OnClickListener {

    private TextView nextButton;

    private void showColorFragment(){
        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft  = fm.beginTransaction();

        // A recreated activity gets its fragment back from the saved state.
        if (fm.findFragmentById(R.id.fl_screen_color) == null) {
            ft.add(R.id.fl_screen_color,new MultiMediaEnhancementFragment());
        }

        ft.commit();

        // The button lives in the activity layout, so setContentView must have run before this
        // method is called.
        nextButton = findViewById(R.id.txt_next);

        nextButton.setOnClickListener(this);

    }

    /**
     * Returns to the setup wizard.
     */
    public static void returnToSetupWizard(Activity activity) {
        try {
            // Any failure to build or start the next wizard step is logged and swallowed, which
            // leaves the user on this screen.
            activity.startActivityForResult(WizardManagerHelper.getNextIntent(activity.getIntent(), Activity.RESULT_OK),1000);
        }catch (Exception e){
            Log.e("DisplayEnhancemntSetupA","Exception when returnToGoogleSetupWizard");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the next button is handled here; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.txt_next:
                returnToSetupWizard(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispalyenhancement_suw);

        showColorFragment();
    }
}
