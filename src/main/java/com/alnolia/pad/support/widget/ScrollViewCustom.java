/*
 * Reports when a horizontal scroll, including a fling after release, has come to rest, and whether
 * it rests at the start, at the end or in between. A touch release records the scroll position and
 * posts a check, and the check reposts itself every scrollCheckDelay ms while the position keeps
 * changing. The layout pass stores the content width that the end test compares against.
 */
package com.alnolia.pad.support.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ScrollViewCustom extends HorizontalScrollView {
	
	private int scrollCheckDelay = 100;
	private int extraWidth = 0;
	private int lastScrollX;
	private OnScrollStopListener scrollStopListener;
	/**
	 * Two reads taken 100 ms apart that match mean the scroll has stopped; otherwise the new
	 * position is saved and the check runs again. Without a listener, polling just ends.
	 */
	private Runnable scrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
        	
            int newPosition = getScrollX();
            if(lastScrollX - newPosition == 0) {
                if(scrollStopListener != null) {	
                    scrollStopListener.onScrollStopped();
                    
                    Rect rect = new Rect();
                    getDrawingRect(rect);
                    int newWidth = rect.right;
                    
                    // End test example: content 1500 px wide, no padding and a view 500 px wide;
                    // at the end scrollX is 1000 and the drawing rect's right edge is 1500, which
                    // equals extraWidth.
                    if (getScrollX() == 0) {
                    	scrollStopListener.onReachStart();
                    } else if (extraWidth + getPaddingLeft() + getPaddingRight() == newWidth) {
                    	scrollStopListener.onReachEnd();
                    } else {
                    	scrollStopListener.onScrolling();
                    }
                }
            } else {
                lastScrollX = getScrollX();
                postDelayed(scrollCheckRunnable, scrollCheckDelay);
                
            }
        }
    };
	
	public ScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Polling starts when the finger lifts; a fling then runs until the position holds.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			lastScrollX = getScrollX();
			// Each release posts its own check, so several checks can be pending at once.
			postDelayed(scrollCheckRunnable, scrollCheckDelay);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The content's width: at the end the drawing rect's right edge is it plus the padding.
		extraWidth = getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
	}

	public void setOnScrollStopListner(OnScrollStopListener scrollStopListener) {
		this.scrollStopListener = scrollStopListener;
	}
	
	public static interface OnScrollStopListener {
		void onScrollStopped();
		void onReachStart();
		void onReachEnd();
		void onScrolling();
	}
}
