/*
 * Checks that SearchHistoryStore returns keywords newest first. Four saves, one repeating a
 * keyword, come back with the repeat moved to the top and listed once.
 */
package com.alnolia.pad.business.search;

import static org.junit.Assert.assertEquals;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.KankanPadApplication;
import com.alnolia.pad.business.search.po.SearchRecordPo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class SearchHistoryStoreTest {

    @Test
    public void keywordsComeBackNewestFirstAndASearchedAgainKeywordMovesUp() throws Exception {
        ((KankanPadApplication) RuntimeEnvironment.getApplication()).initServices();
        SearchHistoryStore store = new SearchHistoryStore();
        for (String keyword : new String[] {"长河", "雾城", "星际", "长河"}) {
            store.saveRecord(keyword);
            // The 5 ms pause keeps each save's time distinct, so the order does not rest on ties.
            Thread.sleep(5);
        }
        List<String> keywords = new ArrayList<String>();
        for (SearchRecordPo record : store.getRecords()) {
            keywords.add(record.record);
        }
        // 长河, saved again last, moves above 星际 and 雾城 and appears once, not twice.
        assertEquals(Arrays.asList("长河", "星际", "雾城"), keywords);
    }
}
