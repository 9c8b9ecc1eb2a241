/*
 * Starts MiravisionEnhanceService on Oakland and checks the PictureQuality calls it makes after
 * each phone event. Each logged call reads "name old -> new", so the assertions check index
 * transitions. As in the other service tests, each read holds only what the event just before it
 * caused.
 */
package com.ralsalia.iris.service;

import static com.ralsalia.iris.service.ServiceHarness.CAMERA;
import static com.ralsalia.iris.service.ServiceHarness.GALLERY;
import static com.ralsalia.iris.service.ServiceHarness.NOTES;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import android.provider.Settings;

import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.MiravisionEnhanceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Oakland (MiraVision): phone events reach MtkEnhanceController and the PictureQuality stand-in
 * through the started MiravisionEnhanceService.
 */
@RunWith(DeviceTestRunner.class)
@Device("Oakland")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MiravisionServiceTest {

    @Test
    public void phoneEventsBecomePictureQualityCalls() throws Exception {
        // false leaves App.isQcom off for this device.
        ServiceHarness phone = new ServiceHarness(false, MiravisionEnhanceService.class);
        String pq = "PictureQuality";
        phone.sent(pq);

        phone.front(GALLERY);
        // Gallery raises the contrast index from 7 to 8, and another app returns it to 7.
        assertThat("multimedia enhancement opens", phone.sent(pq), containsString("setContrastIndex 7 -> 8"));
        phone.front(NOTES);
        assertThat("and closes", phone.sent(pq), containsString("setContrastIndex 8 -> 7"));
        phone.front(CAMERA);
        // Camera's sharpness call keeps index 2, so the check is only that the call happened.
        assertThat("camera shows the native look", phone.sent(pq), containsString("setSharpnessIndex 2 -> 2"));

        phone.secure("iris_video_sdr2hdr", "11");
        // "11" moves the colour effect index from 0 to 1, and "10" moves it back.
        assertThat("SDR-to-HDR enforced", phone.sent(pq), containsString("setColorEffectIndex 0 -> 1"));
        phone.secure("iris_video_sdr2hdr", "10");
        assertThat("and stopped", phone.sent(pq), containsString("setColorEffectIndex 1 -> 0"));

        phone.secure(Settings.Secure.NIGHT_DISPLAY_ACTIVATED, "1");
        // Only that some setGammaIndex call happened is checked, not its indices.
        assertThat("night display resets gamma", phone.sent(pq), containsString("setGammaIndex"));
        phone.secure(Settings.Secure.NIGHT_DISPLAY_ACTIVATED, "0");
        String restored = phone.sent(pq);
        // Turning night display off brings the colour effect back to 1 and makes a contrast call.
        assertThat("auto SDR-to-HDR comes back", restored, containsString("setColorEffectIndex 0 -> 1"));
        assertThat("and the saved colour", restored, containsString("setContrastIndex"));

        // The sunlight_display preference switches setAALFunction: false gives 6 to 2, and true
        // gives 2 to 6.
        phone.pref("sunlight_display", false);
        assertThat("sunshine screen closes", phone.sent(pq), containsString("setAALFunction 6 -> 2"));
        phone.pref("sunlight_display", true);
        assertThat("and opens", phone.sent(pq), containsString("setAALFunction 2 -> 6"));

        phone.pref("reading_mode_always_enable", true);
        assertEquals("pinned reading mode", 1, phone.system("iris_readingmode"));
    }
}
