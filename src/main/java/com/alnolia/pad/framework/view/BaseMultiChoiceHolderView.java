/*
 * Holder base for lists in check mode. It keeps the checked flag and leaves both display hooks
 * empty for subclasses.
 */
package com.alnolia.pad.framework.view;

import android.content.Context;

/**
 * A cell of a list whose items can be checked: it shows its item's checked state and whether the
 * list is in check mode.
 */
public abstract class BaseMultiChoiceHolderView extends BaseHolderView {

    private boolean checked;

    public BaseMultiChoiceHolderView(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // The hook runs on every call, even when the value does not change, because
        // BaseListAdapter sets it on each bind.
        onSelectChange(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    protected void onSelectChange(boolean selected) {
    }

    protected void onCheckModeChange(boolean checkMode) {
    }
}
