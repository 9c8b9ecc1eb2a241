/*
 * Binder interface for the Iris controller service. IrisControllerStub reads each incoming
 * transaction, checks the interface token, calls the matching abstract method and writes the
 * result. Callback objects for register and unregister arrive as binders and are wrapped through
 * IrisControllerCallback's asInterface.
 */
package com.ralsalia.iris;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IrisController extends IInterface {

    boolean isRunning();

    boolean isActive();

    int getState();

    void setSdrEnabled(boolean value);

    /**
     * The image, video and game mode setters return an int status that onTransact writes back to
     * the caller.
     */
    int setImageMode(boolean value);

    int setVideoMode(boolean enabled);

    int setGameMode(boolean value);

    boolean isSupported();

    int getMode();

    void registerCallback(IrisControllerCallback callback);

    void unregisterCallback(IrisControllerCallback callback);


    abstract class IrisControllerStub extends Binder implements IrisController {
        /**
         * Interface token that every call must carry; enforceInterface throws SecurityException
         * when the token differs.
         */
        private static final String DESCRIPTOR = "com.ralsalia.iris.INEXTVISIONController";
        /**
         * These codes form the wire contract with remote callers, so changing any of them breaks
         * callers built against the current numbers.
         */
        static final int TRANSACTION_isRunning = 2;
        static final int TRANSACTION_isActive = 10;
        static final int TRANSACTION_getState = 5;
        static final int TRANSACTION_setEnable = 11;
        static final int TRANSACTION_setImageMode = 7;
        static final int TRANSACTION_setVideoMode = 1;
        static final int TRANSACTION_setGameMode = 9;
        static final int TRANSACTION_isSupported = 6;
        static final int TRANSACTION_getMode = 8;
        static final int TRANSACTION_registerCallback = 4;
        static final int TRANSACTION_unregisterCallback = 3;


        public IrisControllerStub() {
            // Lets queryLocalInterface(DESCRIPTOR) hand this object to callers in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setVideoMode:
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans arrive as ints, and any nonzero value reads as true. result is
                    // declared here and reused by later cases, because all switch cases share one
                    // scope.
                    int result = this.setVideoMode(0 != data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_setImageMode:
                    data.enforceInterface(DESCRIPTOR);
                    result = this.setImageMode(0 != data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_setGameMode:
                    data.enforceInterface(DESCRIPTOR);
                    result = this.setGameMode(0 != data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_isRunning:
                    data.enforceInterface(DESCRIPTOR);
                    boolean resultb = this.isRunning();
                    reply.writeNoException();
                    reply.writeInt(resultb ? 1 : 0);
                    return true;
                case TRANSACTION_isActive:
                    data.enforceInterface(DESCRIPTOR);
                    resultb = this.isActive();
                    reply.writeNoException();
                    reply.writeInt(resultb ? 1 : 0);
                    return true;

                case TRANSACTION_isSupported:
                    data.enforceInterface(DESCRIPTOR);
                    resultb = this.isSupported();
                    reply.writeNoException();
                    reply.writeInt(resultb ? 1 : 0);
                    return true;
                case TRANSACTION_getState:
                    data.enforceInterface(DESCRIPTOR);
                    result = this.getState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_getMode:
                    data.enforceInterface(DESCRIPTOR);
                    result = this.getMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                // Register, unregister and setEnable write no reply at all, not even
                // writeNoException.
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null callback; a binder from this process comes back
                    // as the local object, and any other binder comes back as a proxy.
                    this.unregisterCallback(IrisControllerCallback.IrisControllerCallbackStub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.registerCallback(IrisControllerCallback.IrisControllerCallbackStub.asInterface(data.readStrongBinder()));
                    return true;
                }
                // Code 11 is delivered to setSdrEnabled.
                case TRANSACTION_setEnable:
                    data.enforceInterface(DESCRIPTOR);
                    this.setSdrEnabled(0 !=  data.readInt());
                    return true;
                // Unknown codes go to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
