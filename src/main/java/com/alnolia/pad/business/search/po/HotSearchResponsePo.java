package com.alnolia.pad.business.search.po;

import com.alnolia.pad.framework.data.SelectableItem;

/**
 * Top level of the hot search response.
 */
public class HotSearchResponsePo extends SelectableItem {
    public String apiVersion;
    public HotSearchPo[] data;
}
