/*
 * Keeps one shared holder for the current channel: its category data, type string and title, which
 * callers set and read back later. getInstance creates the holder on its first call and returns
 * that same object afterwards, so every caller sees the stored values until someone overwrites
 * them.
 */
package com.alnolia.pad.business.channel.category;

import com.alnolia.pad.business.channel.po.CategoryPo;

/**
 * 频道信息持有者 
 */
public class CategoryHolder {
	public static CategoryHolder instance;
	private CategoryPo category;
	private String channelType;
	private String channelTitle;
	
	public static CategoryHolder getInstance() {
		if (instance == null) {
			instance = new CategoryHolder();
		}
		return instance;
	}
	
	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	
	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public String getChannelTitle() {
		return channelTitle;
	}
	
	public CategoryPo getCategory() {
		return category;
	}
		
	public void setCategory(CategoryPo category) {
		this.category = category;
	}
}
