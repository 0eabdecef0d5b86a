/*
 * Event with no fields; its type alone is the signal to subscribers.
 */
package com.alnolia.pad.business.search.event;

import com.alnolia.pad.framework.event.EventHolder;

public class SearchClearEvent extends EventHolder {
}
