package com.alnolia.pad.business.topic;

/**
 * Interface definition for a callback to be invoked when page gallery switch state changed.
 *
 */

public interface OnPageSwitchListener {

    /**
     * Callback method to be invoked when the switch start.
     */
    void onPageSwitchStart();

    /**
     * Callback method to be invoked when the switch ends.
     */
    void onPageSwitchEnd(); 
}
