/*
 * Top-level suggestion reply: an API version string and the suggestion list.
 */
package com.alnolia.pad.business.search.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class SearchSuggestionResponsePo extends SelectableItem {
    public String apiVersion;
    public SearchSuggestionListPo data;
}
