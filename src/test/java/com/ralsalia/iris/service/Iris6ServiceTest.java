/*
 * Starts Iris6EnhanceService on Ottawa through ServiceHarness and checks, after each phone event,
 * what the Iris6 HAL logged. Each read returns only the lines since the previous one, so each
 * assertion covers the event just before it. Reading mode is checked through Settings.System, and
 * the power-key step needs LockSettingsStandIn registered first.
 */
package com.ralsalia.iris.service;

import static com.ralsalia.iris.service.ServiceHarness.GALLERY;
import static com.ralsalia.iris.service.ServiceHarness.NOTES;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import android.content.Intent;
import android.provider.Settings;

import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.Iris6EnhanceService;
import com.ralsalia.iris.LockSettingsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Ottawa (Iris6): phone events reach IrisCommandManager and the Iris6 HAL stand-in through the
 * started Iris6EnhanceService.
 */
@RunWith(DeviceTestRunner.class)
@Device("Ottawa")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Iris6ServiceTest {

    @Test
    public void phoneEventsBecomeIris6Commands() throws Exception {
        // true sets App.isQcom. The first sent drops the start-up output.
        ServiceHarness phone = new ServiceHarness(true, Iris6EnhanceService.class);
        String hal = "IrisHalIris6";
        phone.sent(hal);

        phone.front(GALLERY);
        assertThat("multimedia enhancement opens", phone.sent(hal), containsString("type = 40 params = [3]"));
        phone.front(NOTES);
        phone.secure("iris_video_sdr2hdr", "11");
        // On Iris6, enforcing sends type 42 with 2, and stopping shows as type 48 with 6500, not a
        // separate stop command.
        assertThat("SDR-to-HDR enforced", phone.sent(hal), containsString("type = 42 params = [2]"));
        phone.secure("iris_video_sdr2hdr", "10");
        assertThat("and stopped", phone.sent(hal), containsString("type = 48 params = [6500]"));

        phone.secure(Settings.Secure.NIGHT_DISPLAY_ACTIVATED, "1");
        // Night display on sends type 36 with 512. Off resends type 258 with 1 and the saved
        // colour as type 40 with 1.
        assertThat("night display switches off", phone.sent(hal), containsString("type = 36 params = [512]"));
        phone.secure(Settings.Secure.NIGHT_DISPLAY_ACTIVATED, "0");
        String restored = phone.sent(hal);
        assertThat("auto SDR-to-HDR comes back", restored, containsString("type = 258 params = [1]"));
        assertThat("and the saved colour", restored, containsString("type = 40 params = [1]"));

        phone.pref("reading_mode_always_enable", true);
        // The pin is checked through Settings.System iris_readingmode rather than through a HAL
        // line.
        assertEquals("pinned reading mode", 1, phone.system("iris_readingmode"));

        phone.broadcast(new Intent("com.ralsalia.iris.sunshine_enable_setting").putExtra("open", true));
        assertThat("sunshine screen opens", phone.sent(hal), containsString("type = 34 params = [20000]"));

        // The power key turns the screen off: LockPatternUtils asks the lock settings stand-in.
        LockSettingsStandIn.register();
        // Registered only after the other steps, so everything before ran without it. Writing "1"
        // must then send type 0 with 0.
        phone.secure("iris_notify_ScreenOff_By_KeyPower", "1");
        assertThat("power-key screen-off closes the multimedia enhancement", phone.sent(hal),
                containsString("type = 0 params = [0]"));
    }
}
