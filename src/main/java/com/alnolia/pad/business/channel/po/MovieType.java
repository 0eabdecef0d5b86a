/*
 * Holds a static table from numeric movie type codes to Chinese type names, and a check for the
 * three codes 101, 102 and 103.
 */
package com.alnolia.pad.business.channel.po;

import android.util.SparseArray;

public class MovieType {
    private final static SparseArray<String> typeNames = new SparseArray<String>();
    static {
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

    /**
     * 视频快报、MTV、娱乐类型
     */
    public static boolean isSpecialType(int type) {
    	// These are the three codes added above outside the 1 to 7 run; HomePageItemView opens
    	// them through ShortVideoTask instead of DetailFragment.
    	return type == 102 || type == 103 || type == 101;
    }
}
