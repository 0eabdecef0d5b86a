/*
 * Callback that UpdateManager fires just before it shows an update dialog.
 */
package com.alnolia.pad.business.update;

public interface UpdateListener {
    void onUpdateAvailable();
}
