/*
 * Shows sectioned data in a list by inserting a header row before each section. setAdapter wraps a
 * StickyListHeadersAdapter in SectionAdapter, whose row map turns each list position into either
 * an item or a header. The map is rebuilt whenever the wrapped adapter reports a change, and an
 * invalidation is passed on as it is.
 */
package com.alnolia.pad.support.widget.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView that shows a section's header above its first item. With sticky headers the header
 * of the section at the top would stay pinned; the app turns that off, so headers scroll with the
 * list.
 */
public class StickyListHeadersListView extends ListView {

    private boolean areHeadersSticky = true;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        this.areHeadersSticky = areHeadersSticky;
    }

    public boolean getAreHeadersSticky() {
        return areHeadersSticky;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Other adapters are used as they are, with no header rows.
        super.setAdapter(adapter instanceof StickyListHeadersAdapter
                ? new SectionAdapter((StickyListHeadersAdapter) adapter) : adapter);
    }

    /** The items of the wrapped adapter, with a header row before each section. */
    private static class SectionAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter adapter;
        /** per row: the item position, or -1 - position for the header of the item there */
        private final List<Integer> rows = new ArrayList<Integer>();

        SectionAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // The rows are rebuilt before the list is told, so the list reads the new
                    // count.
                    build();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
            build();
        }

        private void build() {
            rows.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Example with header ids A, A, B: the rows become -1, 0, 1, -3, 2, so each item
                // moves down by the number of headers before it.
                if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                    // Using -1 - i keeps the header of item 0 at -1, apart from item 0 itself.
                    rows.add(-1 - i);
                }
                rows.add(i);
            }
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            int row = rows.get(position);
            // Header rows have no data item and return null.
            return row >= 0 ? adapter.getItem(row) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids do not come from the wrapped adapter and
            // change after each rebuild.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One extra view type for header rows, numbered right after the wrapped adapter's own,
            // so header views are recycled only as headers.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int row = rows.get(position);
            return row >= 0 ? adapter.getItemViewType(row) : adapter.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            int row = rows.get(position);
            // Header rows are never enabled, so they cannot be clicked or selected.
            return row >= 0 && adapter.isEnabled(row);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int row = rows.get(position);
            return row >= 0 ? adapter.getView(row, convertView, parent)
                    : adapter.getHeaderView(-1 - row, convertView, parent);
        }
    }
}
