/*
 * Event that wraps one SelectableItem as its data field, passed in at construction.
 */
package com.alnolia.pad.business.search.event;

import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.event.EventHolder;

public class SearchClickItemEvent extends EventHolder{
    public SelectableItem data;

    public SearchClickItemEvent(SelectableItem data) {
        this.data = data;
    }
}
