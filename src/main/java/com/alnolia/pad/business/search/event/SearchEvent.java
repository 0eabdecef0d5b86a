/*
 * SearchLoader posts this for search replies, and data is null when the reply yields nothing.
 */
package com.alnolia.pad.business.search.event;

import com.alnolia.pad.business.search.po.SearchListPo;
import com.alnolia.pad.framework.event.EventHolder;

public class SearchEvent extends EventHolder {
    public SearchListPo data;
}
