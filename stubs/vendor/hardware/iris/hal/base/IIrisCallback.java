// Stand-in for the device's Iris HAL callback interface (not available off-device): the HAL calls
// onFeatureChanged when a display feature changes on its side.
package vendor.hardware.iris.hal.base;

import android.os.Binder;

import java.util.ArrayList;

public interface IIrisCallback {

    /**
     * A feature of the given type changed; params carry its new values.
     */
    void onFeatureChanged(int type, ArrayList<Integer> params);

    /**
     * Base class the app extends to receive HAL events.
     */
    abstract class Stub extends Binder implements IIrisCallback {
        public Stub() {
        }
    }
}
