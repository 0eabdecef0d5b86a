/*
 * Base of list cells that inflate their layout into themselves and are rebound for each row.
 */
package com.alnolia.pad.framework.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alnolia.pad.framework.data.SelectableItem;

/**
 * A list cell: it inflates its layout into itself, looks up its views once in initChildView, and
 * shows one item each time bindData is called.
 */
public abstract class BaseHolderView extends FrameLayout {

    public BaseHolderView(Context context, int layoutId) {
        super(context);
        // Inflating with attach true returns this view as the root. initChildView runs inside this
        // superclass constructor, before subclass field initializers, so an initializer would
        // overwrite any view set there.
        initChildView(LayoutInflater.from(context).inflate(layoutId, this, true));
    }

    public abstract void initChildView(View root);

    protected abstract void bindData(SelectableItem data, int position);

    /** The channel the list belongs to, for cells that show it. */
    public void setChannelType(String channelType) {
    }
}
