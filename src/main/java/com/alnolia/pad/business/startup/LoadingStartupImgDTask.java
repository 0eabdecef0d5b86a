/*
 * Runs in the background: it downloads the given startup poster into the image cache, records its
 * URL in preferences, and always returns null.
 */
package com.alnolia.pad.business.startup;

import android.app.Activity;
import android.text.TextUtils;

import com.alnolia.pad.framework.data.DataTask;

import java.io.IOException;

public class LoadingStartupImgDTask implements DataTask.DataTaskDoInBackground {
	private Activity activity;
	private String imageUrl;

	public LoadingStartupImgDTask(Activity activity, String imageUrl) {
		this.activity = activity;
		this.imageUrl = imageUrl;
	}

	@Override
	public Object doInBackground() {
		// A null or empty URL skips both the download and the save.
		if (!TextUtils.isEmpty(imageUrl)) {
			// This catch only sees exceptions that downloadImage lets out, such as an encoding
			// failure while building file paths. Its own download errors come back as a null
			// return.
			try {
				StartupImageCacheUtil.downloadImage(activity, imageUrl);
				StartupImageCacheUtil.saveImageUrl(imageUrl);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
