/*
 * Binder IPC contract through which clients reach the media server service, for its task manager
 * binder and its HTTP listen port. Stub is the service-side base: it reads each incoming
 * transaction by code and calls the abstract methods. Proxy is the client side: it writes each
 * call into a Parcel and sends it through the remote IBinder. asInterface picks between them. Both
 * sides must agree on DESCRIPTOR and the transaction numbering.
 */
package com.alnolia.mediaserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alnolia.mediaserver.download.ITaskManager;

public interface IMediaServer extends IInterface {
    public static abstract class Stub extends Binder implements IMediaServer {
        private static final String DESCRIPTOR = "com.alnolia.mediaserver.IMediaServer";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and are shared by Stub and Proxy, so both
         * sides must use the same numbering.
         */
        static final int TRANSACTION_getTaskManager  = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getHttpListenPort  = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. If queryLocalInterface finds this descriptor attached in the
         * same process, the Stub itself is returned and calls skip parceling; otherwise a Proxy
         * wraps the remote binder.
         */
        public static IMediaServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IMediaServer)) {
                return (IMediaServer)iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getTaskManager: {
                // enforceInterface checks the token the Proxy wrote with writeInterfaceToken, and
                // throws SecurityException on a mismatch before the method runs.
                data.enforceInterface(DESCRIPTOR);
                ITaskManager _result = this.getTaskManager();
                reply.writeNoException();
                // A null task manager is sent as a null binder, which the client's asInterface
                // turns back into null.
                reply.writeStrongBinder((_result != null) ? _result.asBinder() : null);
                return true;
            }
            case TRANSACTION_getHttpListenPort: {
                data.enforceInterface(DESCRIPTOR);
                int _result = this.getHttpListenPort();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            default:
                break;
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMediaServer {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public ITaskManager getTaskManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ITaskManager _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTaskManager, _data, _reply, 0);
                    // readException rethrows here any exception the service reported in place of
                    // writeNoException, so the result is only read on success.
                    _reply.readException();
                    _result = ITaskManager.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    // Parcels come from a pool; recycling them in finally returns them even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getHttpListenPort() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getHttpListenPort, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    public ITaskManager getTaskManager() throws RemoteException;
    public int getHttpListenPort() throws RemoteException;
}
