/*
 * Follows the multimedia-enhancement flow on a Boston device: from the main screen's entry to the
 * managed-apps screen, then to the chooser, and back with a result. The intents each screen
 * records are used to build the next activity, so extras pass along as they would on a device.
 * After one app is kept, the test checks the secure setting, the managed list, AppListManager's
 * answers and, once the screens close, how many observers remain on the setting.
 */
package com.ralsalia.iris.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.R;
import com.ralsalia.iris.multimediaenhancement.MultiMediaEnhancementActivity;
import com.ralsalia.iris.multimediaenhancement.MultiMediaEnhancementChooseActivity;
import com.ralsalia.iris.util.AppListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/**
 * The multimedia enhancement screens on an Iris device (Boston), opened from the main screen's
 * entry, with three launcher apps installed.
 */
@RunWith(DeviceTestRunner.class)
@Device("Boston")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MultimediaScreenTest {

    @Test
    public void chooserStoresTheCheckedAppForTheServicesAndTheListShowsIt() throws Exception {
        App.isQcom = true;
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The apps are installed before any screen is built, so the chooser's launcher query finds
        // all three.
        Screens.installLauncherApp("com.example.video", "Video");
        Screens.installLauncherApp("com.example.photos", "Photos");
        Screens.installLauncherApp("com.example.mail", "Mail");

        IrisEnhanceActivity main = Robolectric.buildActivity(IrisEnhanceActivity.class).setup().get();
        Screens.layOut(main);
        Screens.tap(main.getListView(), main.findPreference("multimedia_enhancement_apps"));
        // The recorded intent builds the next screen, so the assertion also checks that the entry
        // opens MultiMediaEnhancementActivity.
        Intent entry = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiMediaEnhancementActivity.class.getName(), entry.getComponent().getClassName());
        ActivityController<MultiMediaEnhancementActivity> screenRun = Robolectric.buildActivity(MultiMediaEnhancementActivity.class, entry).setup();
        MultiMediaEnhancementActivity screen = screenRun.get();
        ListView managed = Screens.layOut(screen).findViewById(R.id.iris_apps_list);
        Screens.tap(screen.getListView(), screen.findPreference("multimedia_add_apps"));
        // Started for result, so the chooser's result code can later be delivered back to this
        // screen through receiveResult.
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();

        ActivityController<MultiMediaEnhancementChooseActivity> chooserRun = Robolectric.buildActivity(MultiMediaEnhancementChooseActivity.class, add.intent).setup();
        MultiMediaEnhancementChooseActivity chooser = chooserRun.get();
        // Video is checked; photos is checked and then unchecked, so only video should be stored.
        Screens.keepOneOfTwo(screen, add.intent, chooser, "com.example.video", "com.example.photos");
        assertEquals("com.example.video", Settings.Secure.getString(resolver, "iris_multimedia_enhancement"));
        // The managed list already shows the change once the result returns, with no restart of
        // the screen.
        assertEquals(Collections.singletonList("com.example.video"), Screens.shownApps(managed));

        // The services ask AppListManager, whose lists a start-up thread creates.
        for (int i = 0; i < 500 && !AppListManager.getInstance().isAppInList("com.example.video", "image/*"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AppListManager.getInstance().isAppInList("com.example.video", "image/*"));
        assertFalse(AppListManager.getInstance().isAppInList("com.example.photos", "image/*"));

        // Closed, the two screens stop watching the list; the services' watcher stays.
        chooserRun.destroy();
        screenRun.destroy();
        // Exactly one observer remains after both screens are destroyed; a leftover from either
        // screen would make this two.
        assertEquals(1, shadowOf(resolver).getContentObservers(Settings.Secure.getUriFor("iris_multimedia_enhancement")).size());
    }
}
