/*
 * Makes a ViewPager whose height is AT_MOST, as with wrap_content, take the height of its first
 * child instead of all the space offered. It measures normally first, then measures child 0 at the
 * exact pager width with at most the first-pass height. It then measures itself again with that
 * child height as EXACTLY.
 */
package com.alnolia.pad.business.homepage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 根据内容包裹高度的ViewPager
 * 允许根据高度mode为wrap_content的时候,根据child的高度，决定自己的高
 */
public class HeightWrappingViewPager extends ViewPager {

    public HeightWrappingViewPager(Context context) {
        super(context);
    }

    public HeightWrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the AT_MOST case is changed; EXACTLY and UNSPECIFIED keep the normal result.
        boolean wrapHeightMode = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST;
        if (!wrapHeightMode) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Only the first child decides the height: if 800 px is offered and the child needs
            // 300, the pager ends up 300 px tall.
            child.measure(childWidthMeasureSpec,MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            height = child.getMeasuredHeight();
        }
        // With no children the height stays the first-pass value.
        super.onMeasure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

}
