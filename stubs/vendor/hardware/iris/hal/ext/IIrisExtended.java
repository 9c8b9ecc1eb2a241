// Stand-in for the device's Iris6 display HAL (not available off-device): the service lookup. It
// extends the Iris3 interface, as the app's Iris6 command layer overrides the Iris3 one.
package vendor.hardware.iris.hal.ext;

import android.os.RemoteException;

import vendor.display.hardware.iris.hal.IIris;

public interface IIrisExtended extends IIris {

    /**
     * Returns the process-wide Iris6 HAL stand-in ({@link IrisExtendedHal}).
     */
    static IIrisExtended getService() throws RemoteException {
        return IrisExtendedHal.getInstance();
    }
}
