// Stand-in for the device's Iris6 display HAL service (not available off-device): the same
// behaviour as the Iris3 stand-in (IrisHal), as a separate process-wide instance.
package vendor.hardware.iris.hal.ext;

import vendor.display.hardware.iris.hal.IrisHal;

public class IrisExtendedHal extends IrisHal implements IIrisExtended {

    private static IrisExtendedHal sInstance;

    private IrisExtendedHal() {
        super("Iris6");
    }

    static synchronized IrisExtendedHal getInstance() {
        if (sInstance == null) {
            sInstance = new IrisExtendedHal();
        }
        return sInstance;
    }
}
