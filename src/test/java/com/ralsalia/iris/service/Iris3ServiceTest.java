/*
 * Starts Iris3EnhanceService on Boston through ServiceHarness and checks, after each phone event,
 * what the Iris3 HAL logged. Every harness event idles both loopers before it returns, and each
 * sent(hal) returns only the lines since the previous read. So each assertion covers exactly the
 * event before it.
 */
package com.ralsalia.iris.service;

import static com.ralsalia.iris.service.ServiceHarness.GALLERY;
import static com.ralsalia.iris.service.ServiceHarness.GAME;
import static com.ralsalia.iris.service.ServiceHarness.NOTES;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import android.content.Intent;
import android.provider.Settings;

import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.Iris3EnhanceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Boston (Iris3): phone events reach Iris3CmdUtil and the Iris3 HAL stand-in through the started
 * Iris3EnhanceService.
 */
@RunWith(DeviceTestRunner.class)
@Device("Boston")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Iris3ServiceTest {

    @Test
    public void phoneEventsBecomeIris3Commands() throws Exception {
        // true sets App.isQcom. The first sent discards everything logged while the service
        // started.
        ServiceHarness phone = new ServiceHarness(true, Iris3EnhanceService.class);
        String hal = "IrisHalIris3";
        phone.sent(hal);

        phone.front(GALLERY);
        assertThat("multimedia enhancement opens", phone.sent(hal), containsString("type = 0 params = [2]"));
        phone.front(NOTES);
        assertThat("and closes for another app", phone.sent(hal), containsString("type = 0 params = [0]"));
        // iris_video_sdr2hdr is a Secure string: "11" enforces and "10" stops with type 91 and 3.
        // Writing null must log no type 91 command.
        phone.secure("iris_video_sdr2hdr", "11");
        assertThat("SDR-to-HDR enforced", phone.sent(hal), containsString("type = 41 params = [1]"));
        phone.secure("iris_video_sdr2hdr", "10");
        assertThat("and stopped", phone.sent(hal), containsString("type = 91 params = [3]"));
        phone.secure("iris_video_sdr2hdr", null);
        assertThat("an absent value is ignored", phone.sent(hal), not(containsString("type = 91")));
        // With the game in front, "11" must not send type 90. NOTES is brought back to the front
        // before the night display steps.
        phone.front(GAME);
        phone.secure("iris_video_sdr2hdr", "11");
        assertThat("not over a game", phone.sent(hal), not(containsString("type = 90")));
        phone.front(NOTES);

        // Night display on sends type 36 with 0. Turning it off resends type 258 with 1 and the
        // saved colour as type 40 with 0.
        phone.secure(Settings.Secure.NIGHT_DISPLAY_ACTIVATED, "1");
        assertThat("night display switches off", phone.sent(hal), containsString("type = 36 params = [0]"));
        phone.secure(Settings.Secure.NIGHT_DISPLAY_ACTIVATED, "0");
        String restored = phone.sent(hal);
        assertThat("auto SDR-to-HDR comes back", restored, containsString("type = 258 params = [1]"));
        assertThat("and the saved colour", restored, containsString("type = 40 params = [0]"));

        // Setting the pin through the preference alone sends type 48 with 5000; the pin is cleared
        // at once.
        phone.pref("reading_mode_always_enable", true);
        assertThat("pinned reading mode", phone.sent(hal), containsString("type = 48 params = [5000]"));
        phone.pref("reading_mode_always_enable", false);

        // The boolean extra open chooses the type 34 value: true gives 20000 and false gives
        // 10000.
        phone.broadcast(new Intent("com.ralsalia.iris.sunshine_enable_setting").putExtra("open", true));
        assertThat("sunshine screen opens", phone.sent(hal), containsString("type = 34 params = [20000]"));
        phone.broadcast(new Intent("com.ralsalia.iris.sunshine_enable_setting").putExtra("open", false));
        assertThat("and closes", phone.sent(hal), containsString("type = 34 params = [10000]"));
    }
}
