/*
 * Holds per-item UI state: a checked flag behind accessors and a public load-failure flag.
 */
package com.alnolia.pad.framework.data;

public class SelectableItem {
    private boolean checked;

    public boolean loadFailed;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
