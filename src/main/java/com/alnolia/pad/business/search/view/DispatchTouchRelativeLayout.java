/*
 * Wraps RelativeLayout so an optional TouchInterceptor can swallow every touch before the children
 * see it. When the interceptor returns true, the event counts as consumed and nothing is
 * dispatched. Otherwise normal dispatch runs, and an IllegalArgumentException thrown from it is
 * printed and the event is reported as unconsumed.
 */
package com.alnolia.pad.business.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DispatchTouchRelativeLayout extends RelativeLayout {
    public DispatchTouchRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public DispatchTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchTouchRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Null until setCallback is called; while null, every event goes to normal dispatch.
     */
    private TouchInterceptor callback;

    public void setCallback(TouchInterceptor callback){
        this.callback = callback;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (callback !=null){
            ret = callback.intercept();
        }
        if (ret){
           return true;
        } else {
            try {
                return super.dispatchTouchEvent(ev);
            } catch(IllegalArgumentException e){
                e.printStackTrace();
            }
        }
        return false;
    }
    
    public interface TouchInterceptor{
        boolean intercept();
    }
}
