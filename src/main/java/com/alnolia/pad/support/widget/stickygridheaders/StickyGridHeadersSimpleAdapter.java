/*
 * Contract the sectioned grid reads: getHeaderId groups neighbouring items, and getHeaderView is
 * called with the position of each section's first item.
 */
package com.alnolia.pad.support.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter whose items fall in sections: items with the same header id, next to each other,
 * share the header view of their first item.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
