/*
 * Process-wide client for the MediaServer service. init binds to the service, and the
 * ServiceConnection callbacks store or clear the IMediaServer interface and then notify registered
 * listeners. Queries return 0 or null while the service is not connected or when the remote call
 * fails. getPlayURI builds loopback HTTP URLs from the server's listen port. Listeners should be
 * unregistered before fini unbinds, since close asserts the set is empty.
 */
package com.alnolia.mediaserver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.alnolia.logging.Logger;
import com.alnolia.mediaserver.download.ITaskManager;
import com.alnolia.mediaserver.download.TaskInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

public class MediaServerProxy {
    private static final Logger LOG = Logger.getLogger(MediaServerProxy.class);

    private static MediaServerProxy sInstance;

    public static void init(Context context) {
        assert sInstance == null;
        LOG.info("init.");
        sInstance = new MediaServerProxy(context);
    }

    /**
     * sInstance is left set after close, so instance() afterwards returns a proxy whose queries
     * give 0 or null.
     */
    public static void fini() {
        if (sInstance != null) {
            LOG.info("fini.");
            sInstance.close();
        }
    }

    public static MediaServerProxy instance() {
        return sInstance;
    }

    private Context mContext;
    private IMediaServer mMediaServer;
    private HashSet<MediaServiceListener> mListeners;

    public MediaServerProxy(Context context) {
        mContext = context;
        mListeners = new HashSet<MediaServiceListener>();
        // Binding is asynchronous. mMediaServer stays null until onServiceConnected, so queries
        // made right after construction return 0 or null.
        mContext.bindService(new Intent(mContext, MediaServer.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LOG.info("service disconnected.");
            mMediaServer = null;
            for(MediaServiceListener listener : mListeners) {
                listener.onServiceDisconntected();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LOG.info("service connected.");
            mMediaServer = IMediaServer.Stub.asInterface(service);
            for(MediaServiceListener listener : mListeners) {
                listener.onServiceConntected();
            }
        }
    };

    public void registerListener(MediaServiceListener listener) {
        // HashSet already ignores duplicates; the assert only flags a double registration when
        // assertions are enabled.
        assert !mListeners.contains(listener);
        mListeners.add(listener);
    }

    public void unregisterListener(MediaServiceListener listener) {
        assert mListeners.contains(listener);
        mListeners.remove(listener);
    }

    public interface MediaServiceListener {
        void onServiceConntected();
        void onServiceDisconntected();
    }

    public ITaskManager getTaskManager() {
        ITaskManager taskManager = null;
        if (mMediaServer != null) {
            try {
                taskManager = mMediaServer.getTaskManager();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return taskManager;
    }

    public int getHttpListenPort() {
        // 0 means the port is not available, and getPlayURI relies on this to return null.
        int port = 0;
        if (mMediaServer != null) {
            try {
                port = mMediaServer.getHttpListenPort();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return port;
    }

    public Uri getPlayURI(String path) {
        Uri uri = null;
        int port = getHttpListenPort();
        if (port != 0) {
            if (!path.startsWith("/")) {
                path = String.format(Locale.US, "/%s", path);
            }
            uri = Uri.parse(String.format(Locale.US, "http://127.0.0.1:%d%s", port, path));
        }
        return uri;
    }

    public Uri getPlayURI(File file) {
        // Uri.encode escapes everything except "/", so "/sdcard/My File.mp4" becomes
        // "/sdcard/My%20File.mp4" while the path separators stay intact.
        return getPlayURI(Uri.encode(file.getAbsolutePath(), "/"));
    }

    public String getVirtualPath(TaskInfo ti) {
        // Unlike getPlayURI(TaskInfo), the file name is not URL-encoded here, so this is a raw
        // path and not a URL path.
        return "/.movies/" + ti.id + "/" + ti.fileName;
    }

    public Uri getPlayURI(TaskInfo ti) {
        // Example: id 7 and file name "a b.mp4" give the path /.movies/7/a%20b.mp4.
        return getPlayURI(String.format(Locale.US, "/.movies/%d/%s", ti.id, Uri.encode(ti.fileName)));
    }

    private void close() {
        assert mListeners.isEmpty();
        LOG.info("close.");
        mMediaServer = null;
        // mMediaServer is cleared here because unbindService does not call onServiceDisconnected,
        // so listeners are not notified of this close.
        mContext.unbindService(mServiceConnection);
    }
}
