// Stand-in for the device's Iris display HAL service (not available off-device): it logs every
// command, keeps the last parameters of each command type, stores the registered callbacks and
// lets a run send a feature-change event to them as the device would.
package vendor.display.hardware.iris.hal;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import vendor.hardware.iris.hal.base.IIrisCallback;

public class IrisHal implements IIris {

    private static IrisHal sIris3;

    private final String tag;
    /** Last parameters sent for each command type. */
    private final Map<Integer, ArrayList<Integer>> lastParams = new HashMap<>();
    private final List<IIrisCallback> callbacks = new CopyOnWriteArrayList<>();

    protected IrisHal(String name) {
        tag = "IrisHal" + name;
    }

    static synchronized IrisHal getIris3() {
        if (sIris3 == null) {
            sIris3 = new IrisHal("Iris3");
        }
        return sIris3;
    }

    @Override
    public int configure(int type, ArrayList<Integer> params) {
        return store("configure", type, params);
    }

    @Override
    public int irisConfigureSet(int type, ArrayList<Integer> params) {
        return store("irisConfigureSet", type, params);
    }

    private synchronized int store(String call, int type, ArrayList<Integer> params) {
        ArrayList<Integer> copy = params == null ? new ArrayList<>() : new ArrayList<>(params);
        Log.d(tag, call + " type = " + type + " params = " + copy
                + " (was " + lastParams.get(type) + ")");
        lastParams.put(type, copy);
        return 0;
    }

    @Override
    public void setCallback2(IIrisCallback callback) {
        Log.d(tag, "setCallback2 " + callback);
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Sends a feature-change event to every registered callback, as the HAL does on the device.
     */
    public void sendFeatureChanged(int type, ArrayList<Integer> params) {
        Log.d(tag, "sendFeatureChanged type = " + type + " params = " + params
                + " to " + callbacks.size() + " callback(s)");
        for (IIrisCallback callback : callbacks) {
            callback.onFeatureChanged(type, params);
        }
    }
}
