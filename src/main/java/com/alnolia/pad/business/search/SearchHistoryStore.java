/*
 * Saves search keywords through the Sprinkles ORM, stamped with the time of saving, and reads them
 * all back with the newest first.
 */
package com.alnolia.pad.business.search;

import com.alnolia.pad.business.search.po.SearchRecordPo;

import java.util.Date;
import java.util.List;

import se.emilsjolander.sprinkles.ManyQuery;
import se.emilsjolander.sprinkles.Query;

public class SearchHistoryStore {

    public void saveRecord(String record) {
        SearchRecordPo entity = new SearchRecordPo();
        entity.record = record;
        entity.updateTime = new Date().getTime();
        entity.save();
    }

    public List<SearchRecordPo> getRecords() {
        // Rows are ordered by the millisecond timestamp that saveRecord sets, newest first, and
        // every row is returned with no limit.
        ManyQuery<SearchRecordPo> query = Query.many(SearchRecordPo.class, "select * from searchRecord order by updateTime desc");
        return query.get().asList();
    }
}
