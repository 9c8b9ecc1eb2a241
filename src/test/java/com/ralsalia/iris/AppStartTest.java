package com.ralsalia.iris;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralsalia.iris.impl.Iris3Enhancer;
import com.ralsalia.iris.impl.Iris6Enhancer;
import com.ralsalia.iris.mtk.MtkEnhanceManager;
import com.ralsalia.iris.program.ProgramManager;
import com.ralsalia.iris.qdcm.QdcmColorFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

/**
 * App start on one device of each program type: the program is built and its service started.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

    private void assertStarts(String device, boolean qcom, Class<?> program, Class<?> service) {
        ShadowBuild.setDevice(device);
        App.isQcom = qcom;
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(program, ProgramManager.getInstance().getHost().getClass());
        assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void iris3DeviceStartsIris3Program() {
        assertStarts("Boston", true, Iris3Enhancer.class, Iris3EnhanceService.class);
    }

    @Test
    public void iris6DeviceStartsIris6Program() {
        assertStarts("Ottawa", true, Iris6Enhancer.class, Iris6EnhanceService.class);
    }

    @Test
    public void qdcmDeviceStartsQdcmProgram() {
        assertStarts("Irvine", true, QdcmColorFeature.class, QdcmEnhanceService.class);
    }

    @Test
    public void mtkDeviceStartsMiravisionProgram() {
        assertStarts("Oakland", false, MtkEnhanceManager.class, MiravisionEnhanceService.class);
    }
}
