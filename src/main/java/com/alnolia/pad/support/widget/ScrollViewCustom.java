package com.alnolia.pad.support.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ScrollViewCustom extends HorizontalScrollView {
	
	private int scrollCheckDelay = 100;
	private int extraWidth = 0;
	private int lastScrollX;
	private OnScrollStopListener scrollStopListener;
	/**
	 * Polls the scroll position: if it matches the value saved on the last run, scrolling has
	 * stopped; otherwise it saves the new value and runs again scrollCheckDelay ms later, 100 by
	 * default.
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
                    
                    // Start is tested first, so a position of 0 reports onReachStart even when the
                    // end test would also hold.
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
