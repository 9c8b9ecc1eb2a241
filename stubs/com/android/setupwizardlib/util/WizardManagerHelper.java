// Stand-in for the setup wizard library's WizardManagerHelper (not part of the framework jar):
// builds the intent that hands control back to the setup wizard for its next step.
package com.android.setupwizardlib.util;

import android.content.Intent;
import android.os.Bundle;

public class WizardManagerHelper {

    private static final String ACTION_NEXT = "com.android.wizard.NEXT";
    private static final String EXTRA_RESULT_CODE = "com.android.setupwizard.ResultCode";
    private static final String[] WIZARD_STRING_EXTRAS = {"scriptUri", "actionId", "theme"};
    private static final String EXTRA_FIRST_RUN = "firstRun";

    /**
     * The wizard's next-step intent: carries the result code and the wizard extras of the intent
     * that started this step.
     */
    public static Intent getNextIntent(Intent originalIntent, int resultCode) {
        Intent intent = new Intent(ACTION_NEXT);
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        Bundle extras = originalIntent == null ? null : originalIntent.getExtras();
        if (extras != null) {
            for (String key : WIZARD_STRING_EXTRAS) {
                if (extras.containsKey(key)) {
                    intent.putExtra(key, extras.getString(key));
                }
            }
            if (extras.containsKey(EXTRA_FIRST_RUN)) {
                intent.putExtra(EXTRA_FIRST_RUN, extras.getBoolean(EXTRA_FIRST_RUN));
            }
        }
        return intent;
    }
}
