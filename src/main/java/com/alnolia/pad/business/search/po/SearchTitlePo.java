/*
 * A list item that holds heading text; SearchResultAdapter gives it its own view type.
 */
package com.alnolia.pad.business.search.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class SearchTitlePo extends SelectableItem {
    public String title;
}
