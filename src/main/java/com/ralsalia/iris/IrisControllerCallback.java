/*
 * One-way callback interface through which the controller reports power-off, SDR and game state
 * changes. Its stub decodes incoming transactions, and asInterface wraps a remote binder in a
 * proxy that sends each boolean as an int.
 */
package com.ralsalia.iris;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IrisControllerCallback extends IInterface
{
    /**
     * Each of these is sent one-way, so the caller never waits for the receiver to finish.
     */
    void onPowerOffChanged(boolean isPowerOff) throws RemoteException;
    void onSdrChanged(boolean isSdr) throws RemoteException;
    void onGameChanged(boolean isGame) throws RemoteException;

    public abstract static class IrisControllerCallbackStub extends Binder implements IrisControllerCallback
    {
        /**
         * Uses a token different from IrisController's, so parcels meant for one interface fail
         * enforceInterface on the other.
         */
        private static final String DESCRIPTOR = "com.ralsalia.iris.INEXTVISIONControllerCallback";
        /**
         * The proxy methods below send these same codes, so the two sides must stay in step.
         */
        static final int TRANSACTION_onPowerOffChanged = 1;
        static final int TRANSACTION_onGameChanged = 2;
        static final int TRANSACTION_onSdrChanged = 3;

        public IrisControllerCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Receiving side of the proxy below: each one-way call carries the interface token and its
         * boolean as an int, and writes no reply.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onPowerOffChanged:
                    data.enforceInterface(DESCRIPTOR);
                    this.onPowerOffChanged(0 != data.readInt());
                    return true;
                case TRANSACTION_onGameChanged:
                    data.enforceInterface(DESCRIPTOR);
                    this.onGameChanged(0 != data.readInt());
                    return true;
                case TRANSACTION_onSdrChanged:
                    data.enforceInterface(DESCRIPTOR);
                    this.onSdrChanged(0 != data.readInt());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Returns null for a null binder. A binder living in this process is returned directly,
         * and any other binder is wrapped in a proxy.
         */
        public static IrisControllerCallback asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IrisControllerCallback) {
                return (IrisControllerCallback) iin;
            }
            return new IrisControllerCallbackProxy(obj);
        }

        /**
         * Client-side wrapper that keeps the remote binder and turns each callback into a one-way
         * transaction.
         */
        private static class IrisControllerCallbackProxy implements IrisControllerCallback {
            private IBinder remote;

            IrisControllerCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }


            @Override
            public void onSdrChanged(boolean isSdr) throws RemoteException {
                // The parcel is recycled in finally, so it returns to the pool even when transact
                // throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isSdr ? 1 : 0);
                    // Oneway with a null reply parcel, so transact returns without waiting and
                    // nothing is read back.
                    remote.transact(IrisControllerCallbackStub.TRANSACTION_onSdrChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onPowerOffChanged(boolean isPowerOff) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isPowerOff ? 1 : 0);
                    remote.transact(IrisControllerCallbackStub.TRANSACTION_onPowerOffChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }


            @Override
            public void onGameChanged(boolean isGame) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isGame ? 1 : 0);
                    remote.transact(IrisControllerCallbackStub.TRANSACTION_onGameChanged, data, null /* reply is null */, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
