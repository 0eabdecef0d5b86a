/*
 * Maps numeric category codes to their display names and returns an empty string for any code not
 * in the table.
 */
package com.alnolia.pad.business.channel.po;

import android.util.SparseArray;

/**
 * 影片分类类名定义
 */
public class CategoryTypeNames {
	private static final SparseArray<String> typeNames;
	
	static {
		// Keys are appended out of order. SparseArray.append falls back to a sorted insert when a
		// key is not larger than the last one, so lookups still work.
		typeNames = new SparseArray<String>();
		typeNames.append(1, "电影");
		typeNames.append(2, "电视剧");
		typeNames.append(3, "综艺");
		typeNames.append(4, "动漫");
		typeNames.append(102, "视频快报");
		typeNames.append(5, "纪录片");
		typeNames.append(6, "公开课");
		typeNames.append(103, "MTV");
		typeNames.append(101, "娱乐");
		typeNames.append(7, "微电影");
	}

	public static String getTypeName(int type) {
		// For example, code 8 is absent and yields "".
		return typeNames.get(type, "");
	}
}
