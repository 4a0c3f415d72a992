/*
 * Defines a binder interface with one call, onResult(success, errorCode, data), that one process
 * implements and another calls across Binder. Stub is the receiving side: subclasses implement
 * onResult, and onTransact unpacks each incoming parcel into that call. Proxy is the calling side:
 * it packs the same three arguments into a parcel and sends them under the code
 * TRANSACTION_onResult. asInterface chooses between the two, so callers in the same process reach
 * the Stub directly and callers in other processes go through a Proxy.
 */
package com.galnotra.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteCallback extends IInterface {

    public static abstract class Stub extends Binder implements RemoteCallback {

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface return this object, which is
            // how asInterface avoids a proxy within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a RemoteCallback interface, generating
         * a proxy if needed.
         */
        public static RemoteCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof RemoteCallback))) {
                return ((RemoteCallback) iin);
            }
            // A binder that holds no local RemoteCallback under DESCRIPTOR gets wrapped, so each
            // call on it becomes a transact.
            return new RemoteCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(RemoteCallback.Stub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    // Checks the interface token the Proxy writes first. The reads below must
                    // follow the Proxy's write order: the boolean as an int, then errorCode, then
                    // a presence flag before the Bundle.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    int _arg1;
                    _arg1 = data.readInt();
                    Bundle _arg2;
                    // Example: onResult(true, 7, null) arrives as 1, 7, 0, so _arg0 is true, _arg1
                    // is 7 and _arg2 is null.
                    if ((0 != data.readInt())) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    this.onResult(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any other code falls back to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements RemoteCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(boolean success, int errorCode, Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((success) ? (1) : (0)));
                    _data.writeInt(errorCode);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    // Rethrows here any exception the Stub side reported; because the Stub calls
                    // writeNoException, this does nothing on success.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        private static final String DESCRIPTOR = "com.galnotra.sdk.base.service.RemoteCallback";
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void onResult(boolean success, int errorCode, Bundle data) throws RemoteException;
}
