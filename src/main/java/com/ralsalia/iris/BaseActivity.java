/*
 * Base activity that loads the app's default SharedPreferences into prefs in onCreate, so
 * subclasses can read them after super.onCreate.
 */
package com.ralsalia.iris;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class BaseActivity extends Activity {
    protected SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }


}
