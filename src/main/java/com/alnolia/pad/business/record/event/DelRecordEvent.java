/*
 * Event holder carrying a BaseResponsePo, with status code and info, in its public data field.
 */
package com.alnolia.pad.business.record.event;

import com.alnolia.pad.business.record.po.BaseResponsePo;
import com.alnolia.pad.framework.event.EventHolder;

public class DelRecordEvent extends EventHolder {
    public BaseResponsePo data;
}
