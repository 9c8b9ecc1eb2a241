/*
 * For each device, checks which program ProgramManager builds and which service starts. Each test
 * names its device for DeviceTestRunner, so it runs in that device's sandbox, and passes the
 * expected program and service classes to assertStarts.
 */
package com.ralsalia.iris;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.impl.Iris3Enhancer;
import com.ralsalia.iris.impl.Iris6Enhancer;
import com.ralsalia.iris.mtk.MtkEnhanceManager;
import com.ralsalia.iris.program.ProgramManager;
import com.ralsalia.iris.qdcm.QdcmColorFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * App start on one device of each program type: the program is built and its service started.
 */
@RunWith(DeviceTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

    private void assertStarts(boolean qcom, Class<?> program, Class<?> service) {
        // Set before getApplication because, with lazy loading, that call is what creates the
        // application.
        App.isQcom = qcom;
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(program, ProgramManager.getInstance().getHost().getClass());
        // Only the first started service is compared; if none was started, the call chain fails on
        // null.
        assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    @Device("Boston")
    public void iris3DeviceStartsIris3Program() {
        assertStarts(true, Iris3Enhancer.class, Iris3EnhanceService.class);
    }

    @Test
    @Device("Ottawa")
    public void iris6DeviceStartsIris6Program() {
        assertStarts(true, Iris6Enhancer.class, Iris6EnhanceService.class);
    }

    @Test
    @Device("Irvine")
    public void qdcmDeviceStartsQdcmProgram() {
        assertStarts(true, QdcmColorFeature.class, QdcmEnhanceService.class);
    }

    @Test
    @Device("Oakland")
    public void mtkDeviceStartsMiravisionProgram() {
        // The MTK device is the only one run with isQcom false.
        assertStarts(false, MtkEnhanceManager.class, MiravisionEnhanceService.class);
    }
}
