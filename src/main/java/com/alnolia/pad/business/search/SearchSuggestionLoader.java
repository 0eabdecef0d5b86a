/*
 * Fetches keyword suggestions asynchronously and posts a usable reply as a SearchSuggestionEvent
 * that carries the requested keyword. requestSuggestions stores the keyword, counts the request as
 * pending, adds the encoded k parameter and starts the request. onResponse counts the request down
 * and posts only when no other request is still outstanding, then clears the parameters.
 */
package com.alnolia.pad.business.search;

import android.text.TextUtils;

import com.alnolia.pad.business.search.event.SearchSuggestionEvent;
import com.alnolia.pad.business.search.po.SearchSuggestionResponsePo;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.event.EventBusHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchSuggestionLoader implements HttpRequest.RequestListener {
    private HttpRequest loader;
    private String keyword;
    /**
     * When true, onResponse still counts replies down and clears parameters but posts nothing.
     */
    private boolean suggestionsDisabled;
    /**
     * Counts requests sent but not yet answered, and never drops below 0. Typing "a" then "ab"
     * raises it to 2. The first reply lowers it to 1 and posts nothing. The second lowers it to 0
     * and posts.
     */
    private int pendingRequests;

    public SearchSuggestionLoader(HttpRequest loader) {
        this.loader = loader;
        this.loader.setListener(this);

        suggestionsDisabled = false;
    }

    public void requestSuggestions(String tb) {
        // Only the latest keyword is kept, and the posted event takes whatever this holds when the
        // reply arrives.
        keyword = tb;
        pendingRequests++;
        // Parameters are not cleared here; they are reset only after a reply, in finishLoading.
        addKeywordParam(tb);
        loader.executeAsync();
    }

    @Override
    public void onStart(HttpRequest httpRequest) {
        loader.setUrl("http://suggest.example/ac4phone.php");
    }

    @Override
    public void onResponse(int state, String content, HttpRequest httpRequest) {
        if (pendingRequests > 0) {
            pendingRequests--;
        }
        // Params are cleared even when posting is disabled, so the next request starts clean. A
        // response superseded by a newer request posts nothing.
        if (!suggestionsDisabled && pendingRequests == 0) {
            SearchSuggestionEvent event = new SearchSuggestionEvent();
            if (!TextUtils.isEmpty(content)) {
                SearchSuggestionResponsePo po = loader.parseJson(SearchSuggestionResponsePo.class);
                if (po != null) {
                    event.key = keyword;
                    event.data = po.data;
                }
            }
            EventBusHelper.post(event);
        }
        finishLoading();
    }

    private void finishLoading() {
        loader.clearParams();
    }

    private void addKeywordParam(String keyword) {
        try {
            loader.addParam("k", URLEncoder.encode(keyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
