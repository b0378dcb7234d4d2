/*
 * Binder interface for passing a login token bundle across processes. Callers turn an IBinder into
 * this interface with Stub.asInterface, which gives the local object in the same process or a
 * Proxy otherwise. The Proxy writes the interface token and arguments into a Parcel and sends a
 * numbered transaction. On the service side, Stub.onTransact checks the token, reads the arguments
 * in the same order, calls the real implementation and writes the reply. _Parcel gives both sides
 * a shared nullable encoding for the returned Bundle, and Default is an inert implementation.
 */
package gg.ralvolin.billing.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * ISecureLoginService
 */
public interface ISecureLoginService extends IInterface {
    String DESCRIPTOR = "gg.ralvolin.billing.service.ISecureLoginService";

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ISecureLoginService {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ISecureLoginService interface,
         * generating a proxy if needed.
         */
        public static ISecureLoginService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local implementation found under DESCRIPTOR is returned as it is, so calls skip
            // parceling.
            if (((iin != null) && (iin instanceof ISecureLoginService))) {
                return ((ISecureLoginService) iin);
            }
            return new ISecureLoginService.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only user-level call codes carry the interface token; INTERFACE_TRANSACTION is
            // answered with the descriptor without it.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_getLoginToken: {
                    final Bundle _result = this.getLoginToken();
                    reply.writeNoException();
                    // A null Bundle is written as a 0 flag, and the proxy reads it back as null.
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_setLoginToken: {
                    // Arguments are read as id then token, the same order the proxy's
                    // setLoginToken writes them; changing the order on one side swaps the values.
                    final String _arg0;
                    _arg0 = data.readString();
                    final String _arg1;
                    _arg1 = data.readString();
                    this.setLoginToken(_arg0, _arg1);
                    reply.writeNoException();
                    break;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
            return true;
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must match on both ends; reordering
         * them sends calls to the wrong method.
         */
        static final int TRANSACTION_getLoginToken = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setLoginToken = (IBinder.FIRST_CALL_TRANSACTION + 1);
        private static class Proxy implements ISecureLoginService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override public Bundle getLoginToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getLoginToken, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    _reply.readException();
                    _result = _Parcel.readTypedObject(_reply, Bundle.CREATOR);
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override public void setLoginToken(String id, String token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    _data.writeString(token);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setLoginToken, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    Bundle getLoginToken() throws RemoteException;

    void setLoginToken(String id, String token) throws RemoteException;

    //utility class to help in marshalling typedobjects
    class _Parcel {
        /**
         * Reads the 1 or 0 presence flag written by writeTypedObject. On 1 the creator reads the
         * rest; on 0 nothing more is consumed and null is returned.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    /**
     * No-op implementation: getLoginToken returns null, setLoginToken ignores its arguments, and
     * asBinder returns no binder.
     */
    class Default implements ISecureLoginService {
        @Override public Bundle getLoginToken() throws RemoteException {
            return null;
        }
        @Override public void setLoginToken(String id, String token) throws RemoteException {
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
