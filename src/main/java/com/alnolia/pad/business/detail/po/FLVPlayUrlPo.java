/*
 * Holds one segment's play URL and its quality level.
 */
package com.alnolia.pad.business.detail.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class FLVPlayUrlPo extends SelectableItem {

	// 当前分段清晰度值
	private DisplayLevelPo display_level;

	public String url_play;


	public int getDisplayLevel() {
		// Returns 0 when display_level is absent.
		return display_level == null ? 0 : display_level.getValue();
	}
}
