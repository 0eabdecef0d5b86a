/*
 * Wrapper that holds the list of suggestion entries from a suggestion reply.
 */
package com.alnolia.pad.business.search.po;

import com.alnolia.pad.framework.data.SelectableItem;

import java.util.ArrayList;

public class SearchSuggestionListPo extends SelectableItem {
    public ArrayList<SearchSuggestionPo> items;
}
