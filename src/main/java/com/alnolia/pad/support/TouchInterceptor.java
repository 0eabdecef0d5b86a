/*
 * Callback contract that receives a MotionEvent and returns a boolean verdict on it.
 */
package com.alnolia.pad.support;

import android.view.MotionEvent;

public interface TouchInterceptor {
    
    public boolean intercept(MotionEvent event);
    
}
