/*
 * Section header row in the play-record list; PlayRecordAdapter gives it its own view type and
 * skips it in checkAll and uncheckAll.
 */
package com.alnolia.pad.business.record.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class PlayRecordTitle extends SelectableItem {
    // 标题
    public String title;
    // 颜色
    public int color;

    public PlayRecordTitle(String title) {
        this.title = title;
    }
}
