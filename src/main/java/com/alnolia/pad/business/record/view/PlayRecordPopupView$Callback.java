package com.alnolia.pad.business.record.view;

/**
 * Notified when the popup closes, or when showAt declines to open it during a sync.
 */
public interface PlayRecordPopupView$Callback {
    public void onDismissed();
}
