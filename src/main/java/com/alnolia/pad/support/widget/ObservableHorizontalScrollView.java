/*
 * Adds one optional listener to the horizontal scroll view. The listener is called after every
 * change of scroll position with the new and old offsets.
 */
package com.alnolia.pad.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells a listener each time it scrolls.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        /**
         * The listener gets (x, oldx, y, oldy), while the platform callback gives (x, y, oldx,
         * oldy). Mind this order when changing either side.
         */
        void onScrollChanged(ObservableHorizontalScrollView view, int x, int oldx, int y, int oldy);
    }

    private OnScrollListener onScrollListener;

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is kept: setting another replaces it, and null turns reporting off.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(this, x, oldx, y, oldy);
        }
    }
}
