// Stand-in for the TCL performance service's activity observer interface (not available
// off-device): the service calls it each time an activity is resumed.
package tct.performance;

import android.os.Binder;

public interface IActivityStatusObserver {

    /**
     * An activity was resumed.
     *
     * @param label the resumed activity's package name (the app treats it as such)
     * @param activityClass the resumed activity's class name
     * @param flags activity flags reported by the service
     */
    void onResumedActivityChanged(String label, String activityClass, int flags);

    /**
     * Base class the app extends to receive activity changes.
     */
    abstract class Stub extends Binder implements IActivityStatusObserver {
        public Stub() {
        }
    }
}
