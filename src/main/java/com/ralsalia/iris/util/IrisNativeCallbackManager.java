/*
 * Receives feature-change callbacks from the display HAL and posts each one to a handler on a
 * looper the caller supplies. registerCallback must run first, since it creates the handler that
 * NativeCallback.onFeatureChanged posts to. On Qcom it picks the service from IrisCommandManager
 * or Iris3CmdUtil, depending on the host program type, and registers a new NativeCallback there.
 * Each callback becomes a FeatureChangeTask on that handler. Listeners sit in a plain list managed
 * by addListener and removeListener.
 */
package com.ralsalia.iris.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralsalia.iris.App;

import java.util.ArrayList;
import java.util.List;

import vendor.hardware.iris.hal.base.IIris;
import vendor.hardware.iris.hal.base.IIrisCallback;

public class IrisNativeCallbackManager {

    private static IrisNativeCallbackManager sInstance;
    private Handler handler;

    List<FeatureListener> listeners = new ArrayList<>();

    private IrisNativeCallbackManager(){}

    public static IrisNativeCallbackManager getInstance(){
        if(sInstance==null){
            sInstance = new IrisNativeCallbackManager();
        }
        return sInstance;
    }
    /**
     * Off Qcom, only the handler is created and no callback is registered.
     */
    public void registerCallback(Looper looper){
        handler = new Handler(looper);
        if(App.isQcom){
            IIris iris;
            if (com.ralsalia.iris.program.ProgramManager.getInstance().getHost().getSettings()
                    == com.ralsalia.iris.program.ProgramFactory.ProgramType.TYPE_QCOMM_IRIS6){
                iris = IrisCommandManager.getInstance().getIris();
            }else{
                iris = Iris3CmdUtil.getInstance().getIris();
            }
            // Any exception is caught and logged, including the one thrown when the chosen service
            // is null.
            try {
                iris.setCallback2(new NativeCallback());
            }catch (Exception e){
                Log.e("IrisNativeCallback","hal iris callback error"+e);
            }
        }
    }

    public void addListener(FeatureListener listener){
        listeners.add(listener);
    }
    public void removeListener(FeatureListener listener){
        listeners.remove(listener);
    }

    class NativeCallback  extends IIrisCallback.Stub{
        private NativeCallback(){}

        @Override
        public void onFeatureChanged(int type, ArrayList<Integer> params) {
            Log.d("IrisNativeCallback","onFeatureChanged type = "+type);
            FeatureChangeTask r = new FeatureChangeTask(this,type,params);
            handler.post(r);
        }
    }

    public interface FeatureListener{
        void onFeatureChanged(int type, ArrayList<Integer> params);

    }
}
