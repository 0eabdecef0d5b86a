/*
 * Reply that adds paging counters and a typed record list to BaseResponsePo's code and info.
 */
package com.alnolia.pad.business.record.po;

import java.util.List;

public class BaseRecordPagerPo<T> extends BaseResponsePo {
    public int size;
    public int pagenum;
    public int pageindex;
    public List<T> records;
}
