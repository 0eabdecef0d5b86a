/*
 * Event that carries a single search keyword string, passed in at construction.
 */
package com.alnolia.pad.business.search.event;

import com.alnolia.pad.framework.event.EventHolder;

public class SearchChangeKeyEvent extends EventHolder {
    public String key;

    public SearchChangeKeyEvent(String key) {
        this.key = key;
    }
}
