/*
 * Stores search keywords in a local Sprinkles-backed table and reads them back, newest first.
 * saveRecord stamps each keyword with the current time in milliseconds, and getRecords orders by
 * that stamp, descending.
 */
package com.alnolia.pad.business.search;

import com.alnolia.pad.business.search.po.SearchRecordPo;

import java.util.Date;
import java.util.List;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.ManyQuery;
import se.emilsjolander.sprinkles.Query;

public class SearchRecordManager {

    public void saveRecord(String keyword) {
        SearchRecordPo po = new SearchRecordPo();
        po.record = keyword;
        po.updateTime = new Date().getTime();
        po.save();
    }

    public List<SearchRecordPo> getRecords() {
        ManyQuery<SearchRecordPo> query = Query.many(SearchRecordPo.class, "select * from searchRecord order by updateTime desc");
        CursorList<SearchRecordPo> cursor = query.get();
        // asList turns the cursor's rows into a list for the caller.
        return cursor.asList();
    }

}
