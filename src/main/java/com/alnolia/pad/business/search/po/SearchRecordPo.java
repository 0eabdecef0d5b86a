package com.alnolia.pad.business.search.po;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.annotations.d;
import se.emilsjolander.sprinkles.annotations.h;
import se.emilsjolander.sprinkles.annotations.i;

/**
 * Row in the searchRecord table that getRecords queries.
 */
@i(a = "searchRecord")
public class SearchRecordPo extends Model {

    /**
     * record appears to be the key, so saving the same keyword again should update its row instead
     * of adding one.
     */
    @h
    @d(a = "record")
    public String record;

    @d(a = "updateTime")
    public long updateTime;
}
