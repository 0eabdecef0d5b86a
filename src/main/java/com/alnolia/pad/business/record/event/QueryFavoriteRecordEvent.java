/*
 * Event holder carrying one FavoriteRecordPagerPo page, with paging counters and records, in data.
 */
package com.alnolia.pad.business.record.event;

import com.alnolia.pad.business.record.po.FavoriteRecordPagerPo;
import com.alnolia.pad.framework.event.EventHolder;

public class QueryFavoriteRecordEvent extends EventHolder {
    public FavoriteRecordPagerPo data;
}
