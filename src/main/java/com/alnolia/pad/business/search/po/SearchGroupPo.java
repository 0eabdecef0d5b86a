/*
 * A result group whose getTitle joins the title and num with one space, so "Movies" with 12 gives
 * "Movies 12".
 */
package com.alnolia.pad.business.search.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class SearchGroupPo extends SelectableItem {
    public String title;
    public int num;
    public int type;

    public String getTitle() {
        return this.title + " " + num;
    }
}
