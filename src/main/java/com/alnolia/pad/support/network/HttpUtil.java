/*
 * Opens plain HttpURLConnection downloads with shared timeouts: a HEAD query for the size, an
 * input stream for the body, and a copy loop. The loop reports kilobytes to a Handler and can be
 * stopped through DownloadState.
 */
package com.alnolia.pad.support.network;

import android.os.Handler;

import com.alnolia.pad.business.update.DownloadState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain downloads: a file's size, its stream, and copying it to a file with progress.
 */
public class HttpUtil {

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15 * 1000;

    /** Message what of a progress report: arg1 is the kilobytes copied so far. */
    public static final int MSG_PROGRESS = 123;

    /** The size the server gives for the URL, -1 when it gives none. */
    public static long getContentLength(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod("HEAD");
            // getContentLength returns an int, which is -1 when the header is absent and is
            // widened to long here. The connection is closed in finally either way.
            return connection.getContentLength();
        } finally {
            connection.disconnect();
        }
    }

    public static InputStream openStream(String url) throws IOException {
        HttpURLConnection connection = open(url);
        // Codes of 400 and above become an IOException; otherwise the open stream is returned, and
        // the caller must close it.
        if (connection.getResponseCode() >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection.getInputStream();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    /**
     * Copies the stream to the file, reporting the progress to the handler; stops, keeping what
     * was copied, when the state is set to aborted (2). The caller reports the end.
     */
    public static void writeToFile(InputStream in, File file, Handler handler, DownloadState state)
            throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long copied = 0;
            int n;
            // The state is checked before each read, so an abort stops the loop before the next
            // chunk. Only the output file is closed here; the input stream stays open for the
            // caller.
            while ((state == null || state.status != 2) && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                copied += n;
                if (handler != null) {
                    // arg1 is whole kilobytes, so 10000 bytes copied give 9. One message is sent
                    // per chunk.
                    handler.obtainMessage(MSG_PROGRESS, (int) (copied / 1024), 0).sendToTarget();
                }
            }
        } finally {
            out.close();
        }
    }
}
