/*
 * Paged reply whose records list holds FavoriteRecordPo entries, with size, pagenum and pageindex
 * inherited.
 */
package com.alnolia.pad.business.record.po;

public class FavoriteRecordPagerPo extends BaseRecordPagerPo<FavoriteRecordPo> {

}
