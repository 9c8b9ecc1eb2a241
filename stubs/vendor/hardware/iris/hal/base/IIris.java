// Stand-in for the device's base Iris display HAL interface (not available off-device): the
// configure call and the feature-change callback registration that both Iris HALs share.
package vendor.hardware.iris.hal.base;

import android.os.RemoteException;

import java.util.ArrayList;

public interface IIris {

    /**
     * Sends one configure command of the given type with its parameters; returns the HAL result
     * (0 on success).
     */
    int configure(int type, ArrayList<Integer> params) throws RemoteException;

    /**
     * Registers a callback that hears the HAL's feature-change events.
     */
    void setCallback2(IIrisCallback callback) throws RemoteException;
}
