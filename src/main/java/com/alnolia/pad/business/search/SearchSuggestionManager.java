/*
 * Fetches autocomplete suggestions for a keyword through a given DataTask, which the constructor
 * points at this listener. request remembers the keyword, adds it URL-encoded as the k parameter
 * and executes the task; onStart sets the endpoint. onFinish posts a SearchSuggestionEvent tagged
 * with the keyword unless cancelled is set, and then resets the task.
 */
package com.alnolia.pad.business.search;

import android.text.TextUtils;

import com.alnolia.pad.business.search.event.SearchSuggestionEvent;
import com.alnolia.pad.business.search.po.SearchSuggestionResponsePo;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.DataTask.DataTaskListener;
import com.alnolia.pad.framework.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 搜索提示.
 */
public class SearchSuggestionManager implements DataTask.DataTaskListener {
	
    private DataTask task;
    /**
     * The most recently requested keyword; onFinish copies it into the event so listeners can tell
     * which input the suggestions belong to.
     */
    private String keyword;
    private boolean cancelled;
    
    public SearchSuggestionManager(DataTask task) {
    	this.task = task;
        this.task.setListener(this);
        cancelled = false;
    }
    
    public void request(String keyword) {
    	this.keyword = keyword;
    	addKeywordParam(keyword);
		task.execute();
	}
	
	@Override
	public void onStart(DataTask task) {
		this.task.setUrl("http://suggest.example/ac4phone.php");
	}

	@Override
	public void onFinish(int stateCode, String response, DataTask task) {
	    if (!cancelled) {
	        SearchSuggestionEvent event = new SearchSuggestionEvent();
	        if ( !TextUtils.isEmpty(response) ) {
	            SearchSuggestionResponsePo po = this.task.parseResponse(SearchSuggestionResponsePo.class);
	            if ( po != null ) {
	                // key and data are set only when the response parses, so an empty or
	                // unparsable response posts an event with neither.
	                event.key = keyword;
	                event.data = po.data;
	            }
	        }
	        EventBus.post(event);
	    }
		// The task is reset whether or not an event was posted.
		resetTask();
	}
	
	private void resetTask() {
		task.reset();
	}
	
	private void addKeywordParam(String keyword) {
		try {
			// If encoding fails, the exception is only logged and the request goes out without k.
			this.task.addParam("k", URLEncoder.encode(keyword, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
