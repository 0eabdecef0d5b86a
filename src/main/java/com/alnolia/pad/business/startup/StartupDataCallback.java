/*
 * Listens to the startup data request. It sets the request URL when the request starts. When a
 * response carries at least one start page, it starts a separate background download of that
 * page's poster.
 */
package com.alnolia.pad.business.startup;

import android.app.Activity;

import com.alnolia.pad.framework.data.HttpRequest;

public class StartupDataCallback implements HttpRequest.RequestListener {

    private Activity activity;
    
    public StartupDataCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(HttpRequest req) {
        req.setUrl("http://pad.video-service.example/pad/pad_start_1_0.json");
    }

    @Override
    public void onResponse(int statusCode, String bodyStr, HttpRequest req) {
        StartupResponsePo po = req.parseJson(StartupResponsePo.class);
        if (po != null && po.start_page != null && po.start_page.length > 0) {
            // Only the first entry is used, and the activity serves as the Context for the cache
            // paths.
            new HttpRequest().setProvider(new ImageDownloadTask(activity, po.start_page[0].poster)).executeAsync();  //后台线程下载图片
        }
    }
    
}
