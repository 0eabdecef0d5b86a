/*
 * Adapter base for the cover flow. getView wraps each item view that the subclass supplies in a
 * FancyCoverFlowItemWrapper and applies the cover flow's reflection settings to the wrapper.
 * Subclasses implement only getCoverFlowItem, and a recycled wrapper hands its child back to them
 * for reuse.
 */
package com.alnolia.pad.support.widget.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The adapter of a FancyCoverFlow: each item view is put in a wrapper that draws it with the
 * cover flow's reflection settings.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    @Override
    public final View getView(int position, View reusableView, ViewGroup parent) {
        // The parent must be a FancyCoverFlow, or this cast fails.
        FancyCoverFlow coverFlow = (FancyCoverFlow) parent;
        FancyCoverFlowItemWrapper wrapper;
        View reusableItem = null;
        if (reusableView instanceof FancyCoverFlowItemWrapper) {
            wrapper = (FancyCoverFlowItemWrapper) reusableView;
            // The wrapper's first child is the item view the subclass made earlier.
            reusableItem = wrapper.getChildCount() > 0 ? wrapper.getChildAt(0) : null;
        } else {
            wrapper = new FancyCoverFlowItemWrapper(parent.getContext());
        }
        View item = getCoverFlowItem(position, reusableItem, coverFlow);
        // Swaps the child only when the subclass returned a new view, so a refilled reused item
        // stays in place.
        if (item != reusableItem) {
            wrapper.removeAllViews();
            wrapper.addView(item);
        }
        // The hardware layer follows the reflection setting. The gap and the ratio are set only
        // while reflection is on.
        wrapper.setHardwareLayerEnabled(coverFlow.isReflectionEnabled());
        if (coverFlow.isReflectionEnabled()) {
            wrapper.setReflectionGap(coverFlow.getReflectionGap());
            wrapper.setClipRatio(coverFlow.getReflectionRatio());
        }
        // The wrapper takes the item's own layout params, so the item's size decides the cell's
        // size.
        wrapper.setLayoutParams(item.getLayoutParams());
        return wrapper;
    }

    /** The view of the item at the position; reusableView, when not null, may be filled anew. */
    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
