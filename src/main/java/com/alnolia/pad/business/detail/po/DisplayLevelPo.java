/*
 * Wraps one integer quality value so that DisplayLevelTypeAdapter can read and write it as a bare
 * JSON number.
 */
package com.alnolia.pad.business.detail.po;

import com.alnolia.pad.framework.data.SelectableItem;

/**
 * 当前分段清晰度值
 */
public class DisplayLevelPo extends SelectableItem {

	private int value;

	public DisplayLevelPo(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}    
}
