// Stand-in for the TCL scene recognition service's manager (not available off-device): its list
// of installed games is read from the installed applications marked as games.
package tct.scene;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SceneRecognitionManager {

    private static final String TAG = "SceneRecognitionManager";
    private static SceneRecognitionManager sInstance;

    private SceneRecognitionManager() {
    }

    public static synchronized SceneRecognitionManager getInstance() {
        if (sInstance == null) {
            sInstance = new SceneRecognitionManager();
        }
        return sInstance;
    }

    /**
     * Package names of the installed applications whose category is CATEGORY_GAME; empty when
     * the process has no application yet.
     */
    public List<String> getInstallGameList() {
        List<String> games = new ArrayList<>();
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            Log.w(TAG, "getInstallGameList: no application, no games");
            return games;
        }
        for (ApplicationInfo info : app.getPackageManager().getInstalledApplications(0)) {
            if (info.category == ApplicationInfo.CATEGORY_GAME) {
                games.add(info.packageName);
            }
        }
        Log.d(TAG, "getInstallGameList " + games);
        return games;
    }
}
