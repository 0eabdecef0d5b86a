/*
 * Maps channel type strings to display names and tells whether a type belongs to a fixed set of
 * special channels.
 */
package com.alnolia.pad.business.channel.category;

import java.util.HashMap;
import java.util.Map;

public class CategoryNames {
	private static final Map<String, String> typeNames = new HashMap<String, String>();
	static {
		typeNames.put("movie", "电影");
		typeNames.put("teleplay", "电视剧");
		typeNames.put("tv", "综艺");
		typeNames.put("anime", "动漫");
		typeNames.put("documentary", "纪录片");
		typeNames.put("lesson", "公开课");
		typeNames.put("vmovie", "微电影");
		typeNames.put("yule", "娱乐");
		typeNames.put("mtv", "MTV");
		typeNames.put("video", "视频快报");
		typeNames.put("", "未知");
	}

	/**
	 * Returns true only for non-blank input that exactly equals mtv, video, yule, sports or joke.
	 * Null or blank input gives false, and " mtv" with a leading space fails the exact match.
	 */
	public static boolean isSpecialChannel(String type) {
		return type !=null && !type.trim().equals("") && (type.equals("mtv") || type.equals("video")
				|| type.equals("yule") || "sports".equals(type) || "joke".equals(type));
	}
	
}
