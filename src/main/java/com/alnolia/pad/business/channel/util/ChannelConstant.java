/*
 * Holds channel constants: a map from channel type keys to Chinese display names, and the test for
 * special channels.
 */
package com.alnolia.pad.business.channel.util;

import java.util.HashMap;
import java.util.Map;

public class ChannelConstant {

    private static final Map<String, String> channelNames = new HashMap<String,String>();
    
    static {
        channelNames.put("movie", "电影");
        channelNames.put("teleplay", "电视剧");
        channelNames.put("tv", "综艺");
        channelNames.put("anime", "动漫");
        channelNames.put("documentary", "纪录片");
        channelNames.put("lesson", "公开课");
        channelNames.put("vmovie", "微电影");
        channelNames.put("yule", "娱乐");
        channelNames.put("mtv", "MTV");
        channelNames.put("video", "视频快报");
        // The empty key maps to the name for unknown.
        channelNames.put("", "未知");
    }

    /**
     * 是否是专题
     * @param channelType
     */
	public static boolean isSpecialChannel(String channelType) {
		// True only for the exact keys mtv, video, yule, sports and joke. Null or blank gives
		// false, and so does a padded key such as " mtv", because the equals checks are not
		// trimmed.
		return (null != channelType)
				&& (!channelType.trim().equals(""))
				&& (channelType.equals("mtv") || channelType.equals("video")
						|| channelType.equals("yule")
						|| "sports".equals(channelType) || "joke"
						.equals(channelType));
	}

}
