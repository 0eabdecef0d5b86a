/*
 * Paged reply whose records list holds PlayRecordPo entries, with size, pagenum and pageindex
 * inherited.
 */
package com.alnolia.pad.business.record.po;

public class PlayRecordPagerPo extends BaseRecordPagerPo<PlayRecordPo> {

}
