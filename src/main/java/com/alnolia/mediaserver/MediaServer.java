/*
 * Android service that hosts a native HTTP media server and exposes it to clients through
 * IMediaServer. onCreate initialises the native side with port 8080 and the external storage path
 * as document root. It then registers for media-mounted broadcasts, which reload download data,
 * and starts the native run loop on a new thread. onDestroy unregisters the receiver and calls
 * fini.
 */
package com.alnolia.mediaserver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.IBinder;

import com.alnolia.mediaserver.download.ITaskManager;
import com.alnolia.mediaserver.download.TaskManager;
import com.alnolia.mediaserver.downloadengine.DownloadEngine;

public class MediaServer extends Service {
    private static final int PORT = 8080;

    private static final Runnable mServerLoop = new Runnable() {
        @Override
        public void run() {
            MediaServer.run();
        }
    };
    
    private final IMediaServer.Stub mBinder = new IMediaServer.Stub() {
        // Created once along with the binder, so every client bound to this service instance
        // shares the same TaskManager.
        private ITaskManager mTaskManager = new TaskManager();
        @Override
        public ITaskManager getTaskManager() {
            return mTaskManager;
        }

        @Override
        public int getHttpListenPort() {
            return MediaServer.getHttpListenPort();
        }
    };
    
    private final BroadcastReceiver mMediaMountedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadEngine.loadDataFromExternalStorage(context);
        }
    };
    
    @Override
    public void onCreate() {
        super.onCreate();

        init(PORT, Environment.getExternalStorageDirectory().getPath());
        
        IntentFilter mediaMounted = new IntentFilter();
        mediaMounted.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Mount broadcasts carry the mount point as a file: URI. An IntentFilter with no data
        // scheme only matches intents without data, so the scheme is needed for this filter to
        // match.
        mediaMounted.addDataScheme("file");
        this.registerReceiver(mMediaMountedReceiver, mediaMounted);
        
        Thread thread = new Thread(mServerLoop);
        thread.start();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        this.unregisterReceiver(mMediaMountedReceiver);
        fini();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the system does not recreate the service for pending start
        // requests; bindings made with BIND_AUTO_CREATE keep it running.
        return START_NOT_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    private static native int init(int port, String documentRoot);
    private static native void run();
    private static native void fini();
    private static native int getHttpListenPort();
}
