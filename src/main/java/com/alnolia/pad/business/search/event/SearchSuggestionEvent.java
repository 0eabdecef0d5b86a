/*
 * SearchSuggestionLoader posts this. If the reply is unusable, both key and data stay null.
 */
package com.alnolia.pad.business.search.event;

import com.alnolia.pad.business.search.po.SearchSuggestionListPo;
import com.alnolia.pad.framework.event.EventHolder;

public class SearchSuggestionEvent extends EventHolder {
    public String key;
    public SearchSuggestionListPo data;
}
