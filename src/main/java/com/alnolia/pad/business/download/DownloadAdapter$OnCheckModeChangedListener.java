package com.alnolia.pad.business.download;

/**
 * Told after the adapter enters or leaves check mode, with the new mode.
 */
public interface DownloadAdapter$OnCheckModeChangedListener {
    public void onCheckModeChanged(boolean newMode);
}
