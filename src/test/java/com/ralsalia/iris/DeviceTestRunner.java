/*
 * Robolectric calls createClassLoaderConfig for each method, and the device name added there makes
 * the configuration, and so the sandbox, differ per device. beforeTest then sets Build.DEVICE
 * through that sandbox before the normal set-up runs. Both steps find the device through
 * device(method).
 */
package com.ralsalia.iris;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowBuild;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;

/**
 * Runs a test as a named device, as the phone would: Build.DEVICE is set in the test's sandbox
 * before the host sets the test up and loads App, so App's class-load flags (isSpecialModel,
 * isBoston) are that device's. The device comes from {@link Device} on the method or its class,
 * else from -Ddevice. Each device gets a sandbox of its own, because those flags are fixed once
 * App is loaded.
 */
public class DeviceTestRunner extends RobolectricTestRunner {

    /** The device (Build.DEVICE) a test runs as. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.TYPE})
    public @interface Device {
        String value();
    }

    public DeviceTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Looks at the method's annotation first, then the class's, then the device system property,
     * defaulting to Boston, the same default StartExample uses.
     */
    private static String device(FrameworkMethod method) {
        Device device = method.getAnnotation(Device.class);
        if (device == null) {
            device = method.getDeclaringClass().getAnnotation(Device.class);
        }
        return device != null ? device.value() : System.getProperty("device", "Boston");
    }

    /** The device's name in the configuration only keys the sandbox; no such class exists. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("device." + device(method))
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // ShadowBuild is taken from the sandbox's class loader by reflection. The runner's own
        // copy of that class is a different class, and setting it would not reach the code under
        // test.
        sandbox.bootstrappedClass(ShadowBuild.class).getMethod("setDevice", String.class)
                .invoke(null, device(method));
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
