/*
 * Downloads an APK from the URL in the first task parameter into the given file on a background
 * thread, reporting to a Handler by message codes. The total length is sent as message 3 and a
 * failure as message 4. Afterwards, on the main thread, message 2 marks a completed download and
 * message 5 an aborted one. A DownloadState is passed to HttpUtil.writeToFile; abort and
 * cancellation set its status to 2, which onDownloadFinished reads to pick between those two
 * messages.
 */
package com.alnolia.pad.business.update;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alnolia.pad.support.network.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ApkDownloadTask extends AsyncTask<String, Void, Void> {

    private Handler       handler;
    private boolean       failed;
    /**
     * Passed to HttpUtil.writeToFile during the copy; status 2 marks an abort.
     */
    private DownloadState state = new DownloadState();
    private File          apkFile;

    public ApkDownloadTask(Handler hanlder, File apkFile) {
        this.handler = hanlder;
        this.apkFile = apkFile;
        this.failed = false;
    }

    @Override
    protected Void doInBackground(String... params) {
        Void v = download(params);
        return v;
    }

    protected Void download(String... params) {
        String url = null;
        InputStream inputStream = null;

        // With null params no request is made and no message is sent.
        if (params != null) {
            if (params.length > 0)
                url = params[0];

            try {
                // The length is narrowed to int, and a length of 0 sends no message 3.
                int length = (int) HttpUtil.getContentLength(url);
                if (length != 0) {
                    if (handler != null) {
                        // message 3 reports the total content length
                        Message msg = handler.obtainMessage(3);
                        msg.arg1 = length;
                        handler.sendMessage(msg);
                    }
                }
                inputStream = HttpUtil.openStream(url);
                if (inputStream != null) {
                    // Any earlier file at this path is removed before the new stream is written.
                    if (apkFile.exists())
                        apkFile.delete();

                    HttpUtil.writeToFile(inputStream, apkFile, this.handler, state);
                } else {
                    failed = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            } finally {
                // Closing in finally releases the stream whether the copy succeeded or threw; a
                // close error is ignored.
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException e2) {
                    }
            }

            if (failed) {
                // message 4 reports a failed download
                handler.sendEmptyMessage(4);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void value) {
        onDownloadFinished(value);
    }

    protected void onDownloadFinished(Void value) {
        if (handler != null) {
            // A failed download has already sent message 4 from the background thread, so nothing
            // more is sent here.
            if (!failed) {
                // state 2 means aborted: message 5 reports an abort, message 2 a finished download
                if (state.status == 2) {
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so this only records
        // the abort in the shared state and no finish message follows.
        state.status = 2;
    }

    public void abort() {
        state.status = 2;
    }
}
