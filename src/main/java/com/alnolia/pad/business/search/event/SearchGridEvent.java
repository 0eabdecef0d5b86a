/*
 * Same payload as SearchEvent; SearchLoader posts it when searchType is 2.
 */
package com.alnolia.pad.business.search.event;

import com.alnolia.pad.business.search.po.SearchListPo;
import com.alnolia.pad.framework.event.EventHolder;

public class SearchGridEvent extends EventHolder {
    public SearchListPo data;
}
