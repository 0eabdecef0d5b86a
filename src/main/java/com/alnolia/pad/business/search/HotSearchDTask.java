/*
 * Singleton task that fetches the hot-search list and caches it after the first non-empty
 * response. execute posts the cached data at once as a HotSearchEvent when it exists, starts a
 * request when none is in flight, and otherwise does nothing. The task is its own listener:
 * onStart marks it as requesting and sets the URL, and onFinish fills the cache, posts the event
 * and resets.
 */
package com.alnolia.pad.business.search;

import android.text.TextUtils;

import com.alnolia.pad.business.search.event.HotSearchEvent;
import com.alnolia.pad.business.search.po.HotSearchResponsePo;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.DataTask.DataTaskListener;
import com.alnolia.pad.framework.event.EventBus;

public class HotSearchDTask extends DataTask implements DataTask.DataTaskListener {

    private static HotSearchDTask instance;

    private boolean requesting = false;
    private HotSearchResponsePo cachedResponse;

    private HotSearchDTask() {
        super.setListener(this);
    }

    public synchronized static HotSearchDTask getInstance() {
        if (null == instance) {
            instance = new HotSearchDTask();
        }
        return instance;
    }

    @Override
    public DataTask execute() {
        // A cached answer is posted on every call and never refreshed from the network.
        if (cachedResponse != null) {
            HotSearchEvent event = new HotSearchEvent();
            event.data = cachedResponse;
            EventBus.post(event);
            return this;
        } else if(!requesting) {
            return super.execute();
        } else {
            return this;
        }
    }

    @Override
    public void onStart(DataTask task) {
        requesting = true;
        setUrl("http://search.example/index.json");
    }

    @Override
    public void onFinish(int stateCode, String response, DataTask task) {
        HotSearchEvent event = new HotSearchEvent();
        if (!TextUtils.isEmpty(response)) {
            // An empty response posts an event with null data and leaves the cache empty, so the
            // next execute requests again.
            cachedResponse = event.data = parseResponse(HotSearchResponsePo.class);
        }
        EventBus.post(event);
        // The overridden reset clears requesting, so a later execute can start a new request.
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        requesting = false;
    }


}
