/*
 * Checks the display enhancement page that the setup wizard opens. The wizard's action must
 * resolve to DisplayEnhancemntSetupActivity. The page is built from that intent, recreated, and
 * then driven through its preference list. Tapping both switches must store false under their
 * keys. Pressing next must start the wizard's next step for a result, passing on the result code
 * and the wizard's scriptUri unchanged.
 */
package com.ralsalia.iris.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.R;
import com.ralsalia.iris.multimediaenhancement.DisplayEnhancemntSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

/**
 * The setup wizard's display enhancement page on an Iris device (Boston), started by the wizard's
 * action.
 */
@RunWith(DeviceTestRunner.class)
@Device("Boston")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SetupPageTest {

    @Test
    public void switchesWriteTheirPreferencesAndNextHandsBackToTheWizard() {
        // The application is created lazily here, so the Qualcomm flag must be set before the
        // first getApplication call to take effect when the app starts.
        App.isQcom = true;
        Application app = RuntimeEnvironment.getApplication();
        // The scriptUri extra is a marker value; the last assertion expects the page to copy it
        // into the intent it starts.
        Intent wizard = new Intent("com.ralsalia.iris.action.DISPLAY_ENHANCEMENT_SETUP")
                .setPackage(app.getPackageName()).putExtra("scriptUri", "android-resource://setup/raw/script");
        // Resolving the intent through the package manager checks that the manifest's filter for
        // this action points at the page, not just that the class exists.
        assertEquals(DisplayEnhancemntSetupActivity.class.getName(),
                app.getPackageManager().resolveActivity(wizard, 0).activityInfo.name);
        // Recreated, as on a rotation, before use: the page keeps a single options fragment.
        DisplayEnhancemntSetupActivity page = Robolectric.buildActivity(DisplayEnhancemntSetupActivity.class, wizard).setup().recreate().get();
        // If recreation added a second options fragment instead of reusing the first, the count
        // would be 2 and findFragmentById below could return either one.
        assertEquals(1, page.getFragmentManager().getFragments().size());

        // R.id.fl_screen_color is the container the options fragment is attached to.
        PreferenceFragment options = (PreferenceFragment) page.getFragmentManager().findFragmentById(R.id.fl_screen_color);
        // The list must be laid out before rows can be tapped; an unlaid list has no child views.
        Screens.layOut(page);
        Screens.tap(options.getListView(), options.findPreference("multimedia_enhancement"));
        Screens.tap(options.getListView(), options.findPreference("sdr_to_hdr"));
        // Reading with a default of true means the assertion passes only if the tap actually wrote
        // false, not merely because the key was never stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("multimedia_enhancement", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sdr_to_hdr", true));

        // The page starts the next step with startActivityForResult, which the shadow records
        // instead of launching anything.
        page.findViewById(R.id.txt_next).performClick();
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        // The request code must stay 1000 so the result is matched to this call.
        assertEquals(1000, next.requestCode);
        assertEquals("com.android.wizard.NEXT", next.intent.getAction());
        // The result code travels as an int extra on the forward intent; a default of 0 means a
        // missing extra fails the check.
        assertEquals(Activity.RESULT_OK, next.intent.getIntExtra("com.android.setupwizard.ResultCode", 0));
        assertEquals("android-resource://setup/raw/script", next.intent.getStringExtra("scriptUri"));
    }
}
