/*
 * Lays out sectioned data in a grid by inserting header cells and blank cells. setAdapter wraps a
 * StickyGridHeadersSimpleAdapter in SectionAdapter, which maps each grid cell to an item, a header
 * or a blank. The map depends on the column count, so setNumColumns and the wrapped adapter's
 * change notices both rebuild it. Click positions are translated back through the same map.
 */
package com.alnolia.pad.support.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that starts each section on a new row, led by the section's header. The header
 * takes the first cell of its row and the rest of that row, and of a section's last row, stays
 * empty. Item clicks report the position of the item in the app's adapter.
 */
public class StickyGridHeadersGridView extends GridView {

    private boolean areHeadersSticky = true;
    /**
     * Width used to build the cell map. It starts at 1 until setNumColumns gives the real count,
     * because the map needs a non-zero width.
     */
    private int numColumns;
    private SectionAdapter sectionAdapter;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        numColumns = Math.max(1, numColumns);
    }

    public void setAreHeadersSticky(boolean areHeadersSticky) {
        this.areHeadersSticky = areHeadersSticky;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Values under 1 count as one column, so the modulo in fillRow never divides by zero.
        this.numColumns = Math.max(1, numColumns);
        if (sectionAdapter != null) {
            sectionAdapter.rebuild();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Other adapters go to the grid unchanged, and their clicks pass through as they are.
        sectionAdapter = adapter instanceof StickyGridHeadersSimpleAdapter
                ? new SectionAdapter((StickyGridHeadersSimpleAdapter) adapter) : null;
        super.setAdapter(sectionAdapter != null ? sectionAdapter : adapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Headers and blanks map to negative values, so only real items reach the
                // listener, with their position in the wrapped adapter.
                int item = sectionAdapter != null ? sectionAdapter.rows.get(position) : position;
                if (item >= 0) {
                    listener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    /**
     * Marks a blank cell. Integer.MIN_VALUE never equals -1 - i for any item position an int count
     * allows, so a blank cannot clash with a header.
     */
    private static final int FILLER = Integer.MIN_VALUE;

    private class SectionAdapter extends BaseAdapter {
        private final StickyGridHeadersSimpleAdapter adapter;
        /** per cell: the item position, -1 - position for a header, or FILLER */
        final List<Integer> rows = new ArrayList<Integer>();

        SectionAdapter(StickyGridHeadersSimpleAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Rebuilding before notifying lets the grid read the new cell count.
                    rebuild();
                }

                @Override
                public void onInvalidated() {
                    // An invalidation is passed on without rebuilding the map.
                    notifyDataSetInvalidated();
                }
            });
            build();
        }

        void rebuild() {
            build();
            notifyDataSetChanged();
        }

        private void fillRow() {
            // Pads the current row with blanks until the cell count is a multiple of the column
            // count. A row that is already full gets none.
            while (rows.size() % numColumns != 0) {
                rows.add(FILLER);
            }
        }

        private void build() {
            rows.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Header ids are compared only with the previous item, so a section starts
                // wherever the id changes.
                if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                    // Example with 3 columns and header ids A, A, B: the cells become -1, blank,
                    // blank, 0, 1, blank, -3, blank, blank, 2.
                    fillRow();
                    // Using -1 - i keeps the header of item 0 at -1, apart from item 0 itself.
                    rows.add(-1 - i);
                    fillRow();
                }
                rows.add(i);
            }
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        /**
         * The cell at the position; one for an item the adapter no longer holds (its data shrank
         * before it told the grid) is a filler until the rebuild.
         */
        private int cellAt(int position) {
            int cell = rows.get(position);
            int item = cell >= 0 ? cell : -1 - cell;
            // For example, cell 7 with only 5 items left reads as a blank rather than asking the
            // adapter for a missing item.
            return cell != FILLER && item >= adapter.getCount() ? FILLER : cell;
        }

        @Override
        public Object getItem(int position) {
            int cell = cellAt(position);
            return cell >= 0 ? adapter.getItem(cell) : null;
        }

        @Override
        public long getItemId(int position) {
            // The cell position serves as the id, so ids do not follow the wrapped adapter's ids
            // and change when the map is rebuilt.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two extra types, one for headers and one for blanks, numbered after the wrapped
            // adapter's own types.
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int cell = cellAt(position);
            // With n as the wrapped adapter's type count, headers get type n and blanks get n + 1,
            // so recycled views are reused only for the same kind.
            return cell >= 0 ? adapter.getItemViewType(cell)
                    : adapter.getViewTypeCount() + (cell == FILLER ? 1 : 0);
        }

        @Override
        public boolean isEnabled(int position) {
            int cell = cellAt(position);
            // Headers and blanks are never enabled, so they cannot be clicked or selected.
            return cell >= 0 && adapter.isEnabled(cell);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cell = cellAt(position);
            if (cell >= 0) {
                return adapter.getView(cell, convertView, parent);
            }
            if (cell == FILLER) {
                // Blanks are plain empty views, and a recycled view of the blank type is reused as
                // it is.
                return convertView != null ? convertView : new View(parent.getContext());
            }
            // The header view is asked for with the position of the section's first item.
            return adapter.getHeaderView(-1 - cell, convertView, parent);
        }
    }
}
