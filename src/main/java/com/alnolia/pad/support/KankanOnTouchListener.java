/*
 * Declares one callback that takes a MotionEvent and returns a boolean.
 */
package com.alnolia.pad.support;

import android.view.MotionEvent;

public interface KankanOnTouchListener {
    public boolean onTouch(MotionEvent event);
}
