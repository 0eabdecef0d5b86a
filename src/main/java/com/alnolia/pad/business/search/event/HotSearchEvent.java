/*
 * Event that carries a parsed hot-search response in its data field.
 */
package com.alnolia.pad.business.search.event;

import com.alnolia.pad.business.search.po.HotSearchResponsePo;
import com.alnolia.pad.framework.event.EventHolder;

public class HotSearchEvent extends EventHolder {
    public HotSearchResponsePo data;
}
