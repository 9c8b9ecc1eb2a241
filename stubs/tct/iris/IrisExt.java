// Stand-in for the TCL framework's IrisExt display extension (not available off-device): each
// call is logged and its last value kept, as the panel would hold it.
package tct.iris;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IrisExt {

    private static final String TAG = "IrisExt";
    private static IrisExt sInstance;

    private int colorMode;
    private int colorSubmode;
    private boolean sviEnabled;
    private int whiteBalanceTemperature;
    /** Last SDR-to-HDR switch given for each package or layer name. */
    private final Map<String, Boolean> sdr2HdrByName = new HashMap<>();
    private boolean hbmMode;
    private boolean displaySdr2HdrEnabled;
    private boolean cablEnabled;

    private IrisExt() {
    }

    public static synchronized IrisExt getInstance() {
        if (sInstance == null) {
            sInstance = new IrisExt();
        }
        return sInstance;
    }

    public synchronized void setColorModeForIris(int mode, int submode) {
        Log.d(TAG, "setColorModeForIris " + colorMode + "/" + colorSubmode + " -> " + mode + "/" + submode);
        colorMode = mode;
        colorSubmode = submode;
    }

    public synchronized void setSVIEnable(boolean enable) {
        Log.d(TAG, "setSVIEnable " + sviEnabled + " -> " + enable);
        sviEnabled = enable;
    }

    public synchronized void setDisplayWhiteBalanceColorTemperature(int temperature) {
        Log.d(TAG, "setDisplayWhiteBalanceColorTemperature " + whiteBalanceTemperature + " -> " + temperature);
        whiteBalanceTemperature = temperature;
    }

    /**
     * Switches SDR-to-HDR for the named package or layer.
     */
    public synchronized void setSdr2HdrEnable(String name, boolean enable) {
        Log.d(TAG, "setSdr2HdrEnable " + name + " " + sdr2HdrByName.get(name) + " -> " + enable);
        sdr2HdrByName.put(name, enable);
    }

    public synchronized void enterHBMMode(boolean enter) {
        Log.d(TAG, "enterHBMMode " + hbmMode + " -> " + enter);
        hbmMode = enter;
    }

    public synchronized void setDisplaySdr2HdrEnable(boolean enable) {
        Log.d(TAG, "setDisplaySdr2HdrEnable " + displaySdr2HdrEnabled + " -> " + enable);
        displaySdr2HdrEnabled = enable;
    }

    public synchronized void setCablEnable(boolean enable) {
        Log.d(TAG, "setCablEnable " + cablEnabled + " -> " + enable);
        cablEnabled = enable;
    }
}
