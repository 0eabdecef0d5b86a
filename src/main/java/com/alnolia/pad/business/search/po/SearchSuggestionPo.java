/*
 * One suggestion entry, with id, title, vip and type as parsed from JSON.
 */
package com.alnolia.pad.business.search.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class SearchSuggestionPo extends SelectableItem {
    public long id;
    public String title;
    public int vip;
    public int type;
}
