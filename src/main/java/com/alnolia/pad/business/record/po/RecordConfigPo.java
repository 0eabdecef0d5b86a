/*
 * Reply carrying a redirect address and a reporting interval on top of code and info.
 */
package com.alnolia.pad.business.record.po;

public class RecordConfigPo extends BaseResponsePo {

    // URL地址
    public String redirect;
    // 上报时间间隔
    public int interval;

}
