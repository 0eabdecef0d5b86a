/*
 * Edit bar for an offline list. Outside selection mode it shows only Edit. While the
 * OfflineAdapter is in selection mode it shows Delete, labelled with the selected count, together
 * with Finish. A DataSetObserver registered on the adapter re-runs updateButtons on every change
 * or invalidation. Edit and Finish only switch the adapter's selection mode, and the buttons are
 * redrawn from adapter notifications. The caller supplies the Delete and Clear actions, and Clear
 * stays hidden in both modes.
 */
package com.alnolia.pad.business.offline;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvolio.kankan.pad.R;

public class GridViewActionView extends LinearLayout {

    private OfflineAdapter adapter;

    Button deleteButton;
    Button clearButton;
    Button editButton;
    Button finishButton;

    /**
     * Field initializers run before the constructor body, so this observer exists before any
     * adapter can be set.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateButtons();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            updateButtons();
        }
    };

    public GridViewActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GridViewActionView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // With this view as root, the layout is attached here and the method returns this, so the
        // lookups search the inflated children.
        View view = inflate(context, R.layout.fragment_offline_edit_area, this);
        deleteButton = (Button) view.findViewById(R.id.bt_del);
        clearButton = (Button) view.findViewById(R.id.bt_clear);
        editButton = (Button) view.findViewById(R.id.bt_edit);
        finishButton = (Button) view.findViewById(R.id.bt_finish);

        editButton.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
    }

    public void setOfflineAdapter(OfflineAdapter adapter) {
        // Passing the same adapter again does nothing, so the observer is not registered twice on
        // it.
        if (this.adapter != adapter) {
            this.adapter = adapter;
            this.adapter.registerDataSetObserver(dataObserver);
            updateButtons();
        }
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    public void setOnClearClickListener(View.OnClickListener listener) {
        clearButton.setOnClickListener(listener);
    }

    private void updateButtons() {
        // Reads the adapter directly, so it needs setOfflineAdapter to have been called first.
        if (adapter.isSelectionMode()) {
            int size = adapter.getSelectedCount();
            // Delete is disabled while nothing is selected. For example, three selected items give
            // the label "删除(3)".
            deleteButton.setEnabled(size != 0);
            deleteButton.setText("删除(" + size + ")");
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only Edit and Finish use this listener, so any other id is ignored.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.bt_edit:
                enterEditMode();
                break;
            case R.id.bt_finish:
                finishEditMode();
                break;
            }
        }
    };

    void enterEditMode() {
        adapter.enterSelectionMode();
    }

    void finishEditMode() {
        adapter.exitSelectionMode();
    }
}
