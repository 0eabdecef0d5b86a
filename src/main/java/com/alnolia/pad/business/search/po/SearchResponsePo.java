/*
 * Top-level search reply: an API version string and one page of results.
 */
package com.alnolia.pad.business.search.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class SearchResponsePo extends SelectableItem {
    public String apiVersion;
    public SearchListPo data;
}
