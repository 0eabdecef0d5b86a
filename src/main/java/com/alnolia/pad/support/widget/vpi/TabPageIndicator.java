/*
 * Adds nothing to the horizontal scroll view it extends. It exists as a named view type that
 * layouts can hold.
 */
package com.alnolia.pad.support.widget.vpi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The strip of page tabs in the action bar; the action bar only holds it, no page fills it.
 */
public class TabPageIndicator extends HorizontalScrollView {

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
