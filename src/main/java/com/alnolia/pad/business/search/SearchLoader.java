/*
 * Runs keyword searches over one HttpRequest and turns each reply into an event on the event bus.
 * The constructor registers this object as the request's listener. search then fills in the query
 * parameters and starts an asynchronous run. onStart sets the endpoint when the run begins.
 * onResponse parses the JSON reply and posts a SearchEvent or a SearchGridEvent, depending on
 * searchType. Because one request object is reused, each search overwrites the parameters and the
 * type of the one before.
 */
package com.alnolia.pad.business.search;

import android.text.TextUtils;

import com.alnolia.pad.business.search.event.SearchEvent;
import com.alnolia.pad.business.search.event.SearchGridEvent;
import com.alnolia.pad.business.search.po.SearchResponsePo;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.event.EventBusHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchLoader implements HttpRequest.RequestListener {
    /**
     * Chooses the event that onResponse posts: 1 posts a SearchEvent, 2 posts a SearchGridEvent,
     * and any other value posts nothing.
     */
    private int searchType;
    private HttpRequest loader;

    public SearchLoader(HttpRequest loader) {
        this.loader = loader;
        this.loader.setListener(this);
    }

    public void search(String keyword, int page, int filter) {
        searchType = 1;
        String sort = "pub";
        // Pages start at 1, so a page of 0 or below, such as -3, is sent as page=1.
        if (page <= 0) {
            page = 1;
        }
        addParams(keyword, page, filter, sort);
        loader.executeAsync();
    }

    @Override
    public void onStart(HttpRequest httpRequest) {
        // The endpoint is set from the start callback rather than in search.
        loader.setUrl("http://search.pad.example/search4phone.php");
    }

    @Override
    public void onResponse(int state, String content, HttpRequest httpRequest) {
        switch (searchType) {
            case 1: {
                SearchEvent event = new SearchEvent();
                // An empty or null reply, or JSON that parses to null, still posts the event with
                // data left null, so subscribers still hear that the search ended.
                if (!TextUtils.isEmpty(content)) {
                    SearchResponsePo po = loader.parseJson(SearchResponsePo.class);
                    if (po != null) {
                        event.data = po.data;
                    }
                }
                EventBusHelper.post(event);
                break;
            }
            case 2: {
                SearchGridEvent event = new SearchGridEvent();
                if (!TextUtils.isEmpty(content)) {
                    SearchResponsePo po = loader.parseJson(SearchResponsePo.class);
                    if (po != null) {
                        event.data = po.data;
                    }
                }
                EventBusHelper.post(event);
                break;
            }
        }
    }

    /**
     * The last search's parameters are cleared first, so each search sends only its own.
     */
    private void addParams(String keyword, int page, int filter, String sort) {
        loader.clearParams();
        try {
            // The keyword is URL-encoded as UTF-8 before it is added. If encoding throws, the
            // keyword parameter is left out and the request still goes out.
            loader.addParam("keyword", URLEncoder.encode(keyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        loader.addParam("page", page + "");
        // A negative filter, such as -1, adds no t parameter. A filter of 0 or more is sent as its
        // decimal text.
        if (filter >= 0)
            loader.addParam("t", filter + "");
        loader.addParam("sort", sort);
    }
}
