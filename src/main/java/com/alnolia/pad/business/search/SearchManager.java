/*
 * Runs keyword searches through a given DataTask and publishes the parsed result on the EventBus.
 * The constructor makes this object the task's listener. search records the search kind, adds
 * keyword, page, type and sort parameters and executes the task. onStart sets the endpoint, and
 * onFinish posts a SearchEvent or a SearchGridEvent depending on searchType, with data left null
 * when the response is empty or does not parse.
 */
package com.alnolia.pad.business.search;

import android.text.TextUtils;

import com.alnolia.pad.business.search.event.SearchEvent;
import com.alnolia.pad.business.search.event.SearchGridEvent;
import com.alnolia.pad.business.search.po.SearchResponsePo;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.DataTask.DataTaskListener;
import com.alnolia.pad.framework.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchManager implements DataTask.DataTaskListener {

    private DataTask task;
    private int searchType;

    public SearchManager(DataTask task) {
        this.task = task;
        this.task.setListener(this);
    }

    public void search(String keyword, int page, int type) {
        // searchType is instance state read later in onFinish, so it must be set before execute.
        searchType = TYPE_FIRST_SEARCH;
        // Pages below 1 are sent as 1, so 0 or -3 both request page 1.
        addParams(keyword, page > 0 ? page : 1, type, "pub");
        task.execute();
    }

    final static int TYPE_FIRST_SEARCH = 1;
    final static int TYPE_GRID_SEARCH = 2;

    @Override
    public void onStart(DataTask task) {
        // The URL is set at start, after addParams has already put the parameters on the task.
        this.task.setUrl("http://search.example/search4phone.php");
    }

    @Override
    public void onFinish(int stateCode, String response, DataTask task) {
        // Any other searchType value posts no event, so listeners hear nothing for that response.
        switch (searchType) {
            case TYPE_FIRST_SEARCH: {
                SearchEvent event = new SearchEvent();
                if (!TextUtils.isEmpty(response)) {
                    SearchResponsePo po = this.task.parseResponse(SearchResponsePo.class);
                    if (po != null) {
                        event.data = po.data;
                    }
                }
                EventBus.post(event);
                break;
            }

            case TYPE_GRID_SEARCH: {
                SearchGridEvent event = new SearchGridEvent();
                if (!TextUtils.isEmpty(response)) {
                    SearchResponsePo po = this.task.parseResponse(SearchResponsePo.class);
                    if (po != null) {
                        event.data = po.data;
                    }
                }
                EventBus.post(event);
                break;
            }

            default:
                break;
        }

    }

    /**
     * If UTF-8 encoding fails, the exception is only logged and the request goes out without a
     * keyword parameter. A negative type leaves out the t parameter entirely.
     */
    private void addParams(String keyword, int page, int type, String sort) {
        try {
            this.task.addParam("keyword", URLEncoder.encode(keyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.task.addParam("page", "" + page);
        if (type >= 0)
            this.task.addParam("t", "" + type);
        this.task.addParam("sort", sort);
    }

}
