/*
 * Downloads an update APK from the first argument to kankan.apk in external storage and reports
 * progress to the handler through message codes. The background step first sends code 3 with the
 * content length in arg1, then streams the body through HttpUtil.writeToFile, which shares the
 * state object. Any failure sends code 4. cancelDownload and onCancelled set state.status to 2,
 * and onDownloadFinished turns that into code 5 instead of the success code 2.
 */
package com.alnolia.pad.business.update;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.alnolia.pad.support.network.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AsyncLoadApkDTask extends AsyncTask<String, Integer, Void> {
	private DownloadState state = new DownloadState();
	private Handler handler;
	private boolean failed;

	public AsyncLoadApkDTask(Handler handler) {
		this.handler = handler;
		failed = false;
	}

	@Override
	protected Void doInBackground(String... args) {
		if (args != null) {
			String download_url = null;
			if (args.length > 0) {
				download_url = args[0];
			}

			InputStream in = null;

			try {
				// The length is cast to int. A length of zero sends no size message.
				int contentLength = (int) HttpUtil
						.getContentLength(download_url);
				if (contentLength != 0 && handler != null) {
					Message msg = handler.obtainMessage(3);
					msg.arg1 = contentLength;
					handler.sendMessage(msg);
				}
				in = HttpUtil.openStream(download_url);
				if (in != null) {
					File file = new File(Environment
							.getExternalStorageDirectory(),
							"kankan.apk");
					// Any earlier file is removed before the new one is written.
					if (file.exists()) {
						file.delete();
					}
					HttpUtil.writeToFile(in, file, handler, state);
				} else {
					failed = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					// closing failures are ignored
				}
			}

			if (failed)
				handler.sendEmptyMessage(4);
		}

		return null;
	}

	/**
	 * Android calls this only for tasks not cancelled through cancel(), so a code 5 sent from here
	 * comes from cancelDownload.
	 */
	@Override
	protected void onPostExecute(Void result) {
		onDownloadFinished(result);
	}

	protected void onDownloadFinished(Void result) {
		if (handler != null && !failed) {
			if (state.status == 2) {
				handler.sendEmptyMessage(5);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		state.status = 2;
	}

	public void cancelDownload() {
		state.status = 2;
	}
}
