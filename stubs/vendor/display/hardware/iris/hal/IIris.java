// Stand-in for the device's Iris3 display HAL (not available off-device): the service lookup and
// irisConfigureSet. It extends the base HAL interface, as the app uses it through that type too.
package vendor.display.hardware.iris.hal;

import android.os.RemoteException;

import java.util.ArrayList;

public interface IIris extends vendor.hardware.iris.hal.base.IIris {

    /**
     * Returns the process-wide Iris3 HAL stand-in ({@link IrisHal}).
     */
    static IIris getService() throws RemoteException {
        return IrisHal.getIris3();
    }

    /**
     * Sends one Iris3 command of the given type with its parameters; returns the HAL result
     * (0 on success).
     */
    int irisConfigureSet(int type, ArrayList<Integer> params) throws RemoteException;
}
