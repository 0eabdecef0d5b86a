/*
 * Downloads a startup image on the thread that runs this provider and then records its URL in
 * preferences. The provided result is always null.
 */
package com.alnolia.pad.business.startup;

import android.app.Activity;
import android.text.TextUtils;

import com.alnolia.pad.framework.data.HttpRequest;

import java.io.IOException;

public class ImageDownloadTask implements HttpRequest.ResultProvider {

    private String imageUrl;
    private Activity activity;

    public ImageDownloadTask(Activity activity, String imageUrl) {
        this.activity = activity;
        this.imageUrl = imageUrl;
    }

    @Override
    public Object provide() {
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                StartupImageCache.downloadImage(activity, imageUrl);
                // Download failures are caught inside downloadImage, so the URL is saved even
                // then. Only an encoding error skips the save.
                StartupImageCache.saveImageUrl(imageUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
}
