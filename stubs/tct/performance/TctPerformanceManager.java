// Stand-in for the TCL performance service's manager (not available off-device), the system's
// foreground-activity feed: it keeps the registered observers and lets a run report an activity
// change to them as the system would.
package tct.performance;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TctPerformanceManager {

    private static final String TAG = "TctPerformanceManager";
    private static TctPerformanceManager sInstance;

    private final List<IActivityStatusObserver> observers = new CopyOnWriteArrayList<>();

    private TctPerformanceManager() {
    }

    public static synchronized TctPerformanceManager getInstance() {
        if (sInstance == null) {
            sInstance = new TctPerformanceManager();
        }
        return sInstance;
    }

    public void registerActivityStatusObserver(IActivityStatusObserver observer) {
        Log.d(TAG, "registerActivityStatusObserver " + observer);
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterActivityStatusObserver(IActivityStatusObserver observer) {
        Log.d(TAG, "unregisterActivityStatusObserver " + observer);
        observers.remove(observer);
    }

    /**
     * Reports a resumed activity to every registered observer, as the system does on the device.
     */
    public void reportActivityChange(String pkg, String activityClass, int flags) {
        Log.d(TAG, "reportActivityChange " + pkg + "/" + activityClass + " flags = " + flags
                + " to " + observers.size() + " observer(s)");
        for (IActivityStatusObserver observer : observers) {
            observer.onResumedActivityChanged(pkg, activityClass, flags);
        }
    }
}
