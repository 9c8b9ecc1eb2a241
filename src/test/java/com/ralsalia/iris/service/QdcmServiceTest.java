/*
 * Starts QdcmEnhanceService on Irvine and checks two logs: QdcmSdk for display mode changes and
 * IrisExt for layer and sunlight switches. Each QdcmSdk line comes from b_2's mode activation as
 * "display mode old -> new (name)". Each read returns only what came since the previous read of
 * that tag, so each check covers the step before it.
 */
package com.ralsalia.iris.service;

import static com.ralsalia.iris.service.ServiceHarness.CAMERA;
import static com.ralsalia.iris.service.ServiceHarness.GALLERY;
import static com.ralsalia.iris.service.ServiceHarness.GAME;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.QdcmEnhanceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Irvine (QDCM): phone events reach QdcmController, the display SDK and IrisExt stand-ins through
 * the started QdcmEnhanceService.
 */
@RunWith(DeviceTestRunner.class)
@Device("Irvine")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QdcmServiceTest {

    @Test
    public void phoneEventsBecomeQdcmModes() throws Exception {
        ServiceHarness phone = new ServiceHarness(true, QdcmEnhanceService.class);
        // Both tags are drained, since the checks alternate between them.
        phone.sent("QdcmSdk");
        phone.sent("IrisExt");

        phone.front(GALLERY);
        assertThat("multimedia mode", phone.sent("QdcmSdk"), containsString("-> 41 (hal_multimedia)"));
        String preview = "com.tcl.gallery.view.internalPreview.InternalPreviewActivity";
        // Reports a named gallery activity rather than .Main. Its first report turns the Activity
        // flag from null to true.
        phone.front(GALLERY, preview);
        assertThat("preview layer SDR-to-HDR", phone.sent("IrisExt"), containsString("Activity null -> true"));
        // Reporting the same activity again must log nothing under IrisExt.
        phone.front(GALLERY, preview);
        assertEquals("the same activity again changes nothing", "", phone.sent("IrisExt"));
        phone.front(GAME);
        assertThat("game mode", phone.sent("QdcmSdk"), containsString("-> 43 (hal_game)"));
        phone.front(CAMERA);
        // Camera takes the mode straight from game, 43, back to native, 1.
        assertThat("native again", phone.sent("QdcmSdk"), containsString("43 -> 1 (hal_native)"));

        phone.secure("iris_video_sdr2hdr", "11");
        // Enforcement shows on IrisExt as the SurfaceView flag: null to true on "11", and true to
        // false on "10".
        assertThat("SDR-to-HDR enforced", phone.sent("IrisExt"), containsString("SurfaceView null -> true"));
        phone.secure("iris_video_sdr2hdr", "10");
        assertThat("and stopped", phone.sent("IrisExt"), containsString("SurfaceView true -> false"));

        // The sunlight_display preference toggles setSVIEnable in both directions.
        phone.pref("sunlight_display", false);
        assertThat("sunshine screen closes", phone.sent("IrisExt"), containsString("setSVIEnable true -> false"));
        phone.pref("sunlight_display", true);
        assertThat("and opens", phone.sent("IrisExt"), containsString("setSVIEnable false -> true"));

        phone.pref("reading_mode_always_enable", true);
        assertEquals("pinned reading mode", 1, phone.system("iris_readingmode"));
    }
}
