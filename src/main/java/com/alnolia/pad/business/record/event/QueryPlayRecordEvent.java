/*
 * Event holder carrying one PlayRecordPagerPo page, with paging counters and records, in data.
 */
package com.alnolia.pad.business.record.event;

import com.alnolia.pad.business.record.po.PlayRecordPagerPo;
import com.alnolia.pad.framework.event.EventHolder;

public class QueryPlayRecordEvent extends EventHolder {
    public PlayRecordPagerPo data;
}
