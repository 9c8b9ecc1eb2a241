// Stand-in for the Qualcomm display colour SDK's manager (not available off-device; names kept as
// the app uses them): connecting to the colour service, the manager of a display, its features,
// its modes and the mode currently active.
package c.a.a.a.a;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class b_2 {

    private static final String TAG = "QdcmSdk";

    /** Connection listener. */
    public interface a_2 {
        void onConnected();
    }

    /** Displays. */
    public enum b_3 {
        DISP_PRIMARY
    }

    /** Display features. */
    public enum c_2 {
        FEATURE_SUNLIGHT_VISBILITY_IMPROVEMENT
    }

    /** Mode types to list. */
    public enum f {
        MODE_ALL
    }

    /** Mode types of the entries. */
    private static final int TYPE_FACTORY = 0;
    private static final int TYPE_CALIBRATED = 1;

    private static boolean connected;
    private static final Map<b_3, b_2> managers = new EnumMap<>(b_3.class);

    private final b_3 display;
    private final Set<c_2> features;
    private final List<e> modes = new ArrayList<>();
    private int currentModeId = -1;

    private b_2(b_3 display) {
        this.display = display;
        // The primary panel: native, sRGB (plus its calibrated identity variant), the
        // multimedia, game and two extra modes, and sunlight visibility improvement.
        features = EnumSet.allOf(c_2.class);
        modes.add(new e(1, "hal_native", TYPE_FACTORY));
        modes.add(new e(2, "hal_srgb", TYPE_FACTORY));
        modes.add(new e(3, "hal_srgb_identity", TYPE_CALIBRATED));
        modes.add(new e(41, "hal_multimedia", TYPE_FACTORY));
        modes.add(new e(42, "hal_extra_42", TYPE_FACTORY));
        modes.add(new e(43, "hal_game", TYPE_FACTORY));
        modes.add(new e(51, "hal_extra_51", TYPE_FACTORY));
    }

    /**
     * Connects to the colour service. Returns 0; the listener hears onConnected later, from the
     * main looper.
     */
    public static int a(Context context, a_2 listener) {
        Log.d(TAG, "connect " + listener);
        synchronized (b_2.class) {
            connected = true;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.d(TAG, "onConnected " + listener);
            listener.onConnected();
        });
        return 0;
    }

    /**
     * Returns the manager for the display, or null when no connection was started.
     */
    public static synchronized b_2 a(Application application, Context context, b_3 display) {
        if (!connected) {
            Log.w(TAG, "no connection, no manager for " + display);
            return null;
        }
        b_2 manager = managers.get(display);
        if (manager == null) {
            manager = new b_2(display);
            managers.put(display, manager);
        }
        return manager;
    }

    /** Whether the display supports the feature. */
    public boolean a(c_2 feature) {
        return features.contains(feature);
    }

    /** The display's modes of the given type. */
    public e[] a(f modeType) {
        // MODE_ALL is the only type: every mode.
        return modes.toArray(new e[0]);
    }

    /**
     * Activates the mode with the given id. Returns 0, or -1 when the display has no such mode.
     */
    public synchronized int a(int modeId) {
        for (e mode : modes) {
            if (mode.a() == modeId) {
                Log.d(TAG, display + " mode " + currentModeId + " -> " + modeId + " (" + mode.c() + ")");
                currentModeId = modeId;
                return 0;
            }
        }
        Log.w(TAG, display + " has no mode " + modeId);
        return -1;
    }
}
