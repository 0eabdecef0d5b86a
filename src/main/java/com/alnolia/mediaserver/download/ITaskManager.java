/*
 * Binder IPC contract for download tasks in the media server process. It covers creating,
 * starting, stopping and destroying tasks, adding backup server addresses, and looking up TaskInfo
 * by id or URL. Stub reads each transaction's arguments in a fixed order and calls the abstract
 * method. Proxy writes the same arguments in the same order, sends them through the remote binder
 * and reads the result back. Booleans travel as 1 or 0, and a nullable TaskInfo is preceded by a
 * 1/0 presence flag. Any change to a method's arguments must be made identically on both sides.
 */
package com.alnolia.mediaserver.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ITaskManager extends IInterface {
    /**
     * Subclassed in the service process. The constructor attaches this object under DESCRIPTOR so
     * that asInterface finds it locally.
     */
    public static abstract class Stub extends Binder implements ITaskManager
    {
        private static final String DESCRIPTOR = "com.alnolia.mediaserver.download.ITaskManager";

        /**
         * Codes are FIRST_CALL_TRANSACTION plus an index shared by Stub and Proxy. A mismatch
         * would route a call to the wrong method and misread its arguments.
         */
        static final int TRANSACTION_createTask  = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_startTask  = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_stopTask  = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_destroyTask  = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_addServerResource  = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getTaskInfoById  = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getTaskInfoByUrl  = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getTasks  = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getTaskIdByUrl  = (IBinder.FIRST_CALL_TRANSACTION + 8);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same-process callers get the Stub itself, so calls are direct Java calls without
         * parcels; otherwise the binder is wrapped in a Proxy. A null binder gives null, which is
         * how a null task manager from IMediaServer arrives.
         */
        public static ITaskManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof ITaskManager)) {
                return (ITaskManager)iin;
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
            case TRANSACTION_createTask:
            {
                // enforceInterface must come first: it consumes and checks the token the Proxy
                // wrote, so the reads after it start at the first argument.
                data.enforceInterface(DESCRIPTOR);
                // Reads must mirror the Proxy's writes: url, fileName, then the start flag.
                // Reading in another order would assign the values to the wrong parameters.
                String url = data.readString();
                String fileName = data.readString();
                // Any nonzero int counts as true, matching the Proxy, which writes 1 or 0.
                boolean nowStart = (0 != data.readInt()) ? true : false;
                int _result = this.createTask(url, fileName, nowStart);
                reply.writeNoException();
                // The int result follows the no-exception marker; the Proxy checks that marker
                // with readException before readInt.
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_startTask:
            {
                data.enforceInterface(DESCRIPTOR);
                // Task ids cross as longs. This readLong must stay paired with the Proxy's
                // writeLong, since an int read would shift every later value.
                long taskId = data.readLong();
                int _result = this.startTask(taskId);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_stopTask:
            {
                data.enforceInterface(DESCRIPTOR);
                long taskId = data.readLong();
                // stopTask returns nothing, so the reply holds only the no-exception marker.
                this.stopTask(taskId);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_destroyTask:
            {
                data.enforceInterface(DESCRIPTOR);
                long taskId = data.readLong();
                boolean deleteFile = (0 != data.readInt()) ? true : false;
                this.destroyTask(taskId, deleteFile);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_addServerResource:
            {
                data.enforceInterface(DESCRIPTOR);
                long taskId = data.readLong();
                String address = data.readString();
                this.addServerResource(taskId, address);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getTaskInfoById:
            {
                data.enforceInterface(DESCRIPTOR);
                long taskId = data.readLong();
                TaskInfo _result = this.getTaskInfoById(taskId);
                reply.writeNoException();
                // A 1/0 flag precedes the TaskInfo so that null can be returned. The Proxy reads
                // this flag before calling CREATOR.
                if (_result != null) {
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value, which lets
                    // a Parcelable release resources after writing.
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getTaskInfoByUrl:
            {
                data.enforceInterface(DESCRIPTOR);
                String url = data.readString();
                TaskInfo _result = this.getTaskInfoByUrl(url);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getTasks:
            {
                data.enforceInterface(DESCRIPTOR);
                TaskInfo[] _result = this.getTasks();
                reply.writeNoException();
                // writeTypedArray writes a length (-1 for a null array), then each element behind
                // its own 1/0 null flag. The Proxy's createTypedArray reads this layout back.
                reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            case TRANSACTION_getTaskIdByUrl:
            {
                data.enforceInterface(DESCRIPTOR);
                String uri = data.readString();
                // The id is a long written with writeLong, so the Proxy must read it with
                // readLong.
                long _result = this.getTaskIdByUrl(uri);
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            default:
                break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation. Each method obtains pooled data and reply parcels, writes
         * the interface token and arguments, calls transact, and reads the result.
         */
        private static class Proxy implements ITaskManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this proxy on to another call sends the
                // service's own binder.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int createTask(String url, String fileName, boolean nowStart) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    // The token must be written first; the Stub's enforceInterface checks it
                    // before reading any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    data.writeString(fileName);
                    data.writeInt(nowStart ? 1 : 0);
                    // Flags 0 makes this a blocking two-way call: transact returns only after the
                    // service's onTransact has filled the reply.
                    mRemote.transact(TRANSACTION_createTask, data, reply, 0);
                    // If the Stub side reported an exception in place of writeNoException, it is
                    // thrown here on the client, and no result is read.
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    // Recycling in finally returns both parcels to the pool whether transact or a
                    // read throws; the result is taken out before this runs.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int startTask(long taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(taskId);
                    mRemote.transact(TRANSACTION_startTask, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void stopTask(long taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(taskId);
                    mRemote.transact(TRANSACTION_stopTask, data, reply, 0);
                    // Void calls still read the reply, so a remote exception reaches the caller.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void destroyTask(long taskId, boolean deleteFile) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(taskId);
                    // Encoded as 1 or 0 to match the Stub's nonzero test.
                    data.writeInt(deleteFile ? 1 : 0);
                    mRemote.transact(TRANSACTION_destroyTask, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addServerResource(long taskId, String address) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(taskId);
                    // address is written after taskId, the order in which the Stub reads them.
                    data.writeString(address);
                    mRemote.transact(TRANSACTION_addServerResource, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public TaskInfo getTaskInfoById(long taskId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                TaskInfo result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(taskId);
                    mRemote.transact(TRANSACTION_getTaskInfoById, data, reply, 0);
                    reply.readException();
                    // A zero flag means the service returned null; otherwise TaskInfo.CREATOR
                    // reads the object from the rest of the reply.
                    if (0 != reply.readInt()) {
                        result = TaskInfo.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public TaskInfo getTaskInfoByUrl(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                TaskInfo result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    mRemote.transact(TRANSACTION_getTaskInfoByUrl, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        result = TaskInfo.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public TaskInfo[] getTasks() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                TaskInfo[] result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTasks, data, reply, 0);
                    reply.readException();
                    // createTypedArray returns null when the Stub wrote a null array (length -1),
                    // and null elements where a slot was flagged 0.
                    result = reply.createTypedArray(TaskInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public long getTaskIdByUrl(String uri) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uri);
                    mRemote.transact(TRANSACTION_getTaskIdByUrl, data, reply, 0);
                    reply.readException();
                    result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

    // 增加一个下载任务。
    public int createTask(String url, String fileName, boolean nowStart) throws RemoteException;

    // 开始一个下载任务。
    public int startTask(long taskId) throws RemoteException;

    // 暂停一个下载任务。
    public void stopTask(long taskId) throws RemoteException;

    // 删除一个下载任务。
    public void destroyTask(long taskId, boolean deleteFile) throws RemoteException;

    // 添加一个备份服务器资源。
    public void addServerResource(long taskId, String address) throws RemoteException;

    // 获取资源信息
    public TaskInfo getTaskInfoById(long taskId) throws RemoteException;

    // 根据下载链接获取资源信息
    public TaskInfo getTaskInfoByUrl(String url) throws RemoteException;

    /**
     * Sent as a typed array, so a null array or null elements reach the client as null.
     */
    public TaskInfo[] getTasks() throws RemoteException;

    // 根据下载链接查询获取下载任务id
    public long getTaskIdByUrl(String url) throws RemoteException;
}
