/*
 * Fetches the hot-search list and broadcasts it as a HotSearchEvent, using one shared instance
 * that is both the request and its own listener. executeAsync answers from the cached response
 * without a network call when one exists. The requesting flag is set in onStart and cleared in
 * clearParams after each response, and while it is set another call starts no second request.
 */
package com.alnolia.pad.business.search;

import android.text.TextUtils;

import com.alnolia.pad.business.search.event.HotSearchEvent;
import com.alnolia.pad.business.search.po.HotSearchResponsePo;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.event.EventBusHelper;

/**
 * 热门搜索http请求
 */
public class HotSearchLoader extends HttpRequest implements HttpRequest.RequestListener {

    private static HotSearchLoader instance;
    private HotSearchResponsePo cachedResponse;
    private boolean requesting = false;

    private HotSearchLoader() {
        super.setListener(this);
    }

    public static synchronized HotSearchLoader getInstance() {
        if (instance == null) {
            instance = new HotSearchLoader();
        }
        return instance;
    }

    @Override
    public HttpRequest executeAsync() {
        // Once a parsed response is cached, it is reused for the rest of the instance's life,
        // because nothing here clears it.
        if (cachedResponse != null) {
            HotSearchEvent event = new HotSearchEvent();
            event.data = cachedResponse;
            EventBusHelper.post(event);
            return this;
        }

        if (!requesting) {
            return super.executeAsync();
        }
        return this;
    }

    @Override
    public void onStart(HttpRequest request) {
        requesting = true;
        setUrl("http://search.pad.example/index.json");
    }

    @Override
    public void onResponse(int status, String response, HttpRequest request) {
        HotSearchEvent event = new HotSearchEvent();
        if (!TextUtils.isEmpty(response)) {
            // The cache is assigned only for a non-empty body, so an empty reply posts an event
            // with null data and the next call requests again.
            event.data = cachedResponse = parseJson(HotSearchResponsePo.class);
        }
        EventBusHelper.post(event);
        clearParams();
    }

    @Override
    public void clearParams() {
        super.clearParams();
        requesting = false;
    }
}
