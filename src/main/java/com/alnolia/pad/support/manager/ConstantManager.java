/*
 * Holds app-wide constants: two static codes with an on/off flag, and MovieType, which maps
 * integer category ids to a key, a display name and a drawable resource id through three parallel
 * SparseArrays filled once in a static block. Callers look up the same id in each table, while
 * isVideoCategory classifies ids without consulting the tables.
 */
package com.alnolia.pad.support.manager;

import android.util.SparseArray;

public class ConstantManager {
    /**
     * Char literals widened to int, so firstCode is 39 and secondCode is 57. Both are mutable
     * statics.
     */
    public static int firstCode = '\'';
    public static int secondCode = '9';
    public static boolean enabled = false;

    public static class MovieType
    {
        /**
         * Initial capacity 12 is only a hint. Eleven ids are appended below, each one to all three
         * tables.
         */
        public static final SparseArray<String> keys = new SparseArray<String>(12);
        public static final SparseArray<String> names = new SparseArray<String>(12);
        public static final SparseArray<Integer> icons = new SparseArray<Integer>(12);

        public MovieType()
        {
        }

        // Short-video categories, including the codes 104 and 105 that have no entry in the tables
        public static boolean isVideoCategory(int category)
        {
            return category == 102 || category == 103 || category == 101 || category == 104 || category == 105;
        }

        static
        {
            // append suits SparseArray when keys arrive in ascending order, as 1–7, 101–103 and
            // 120 do here. get on any other id returns null.
            names.append(1, "电影");
            keys.append(1, "movie");
            icons.append(1, 2130837576);
            names.append(2, "电视剧");
            keys.append(2, "teleplay");
            icons.append(2, 2130837594);
            names.append(3, "综艺");
            keys.append(3, "tv");
            icons.append(3, 2130837606);
            names.append(4, "动漫");
            keys.append(4, "anime");
            icons.append(4, 2130837566);
            names.append(5, "纪录片");
            keys.append(5, "documentary");
            icons.append(5, 2130837585);
            names.append(6, "公开课");
            keys.append(6, "lesson");
            icons.append(6, 2130837582);
            names.append(7, "微电影");
            keys.append(7, "vmovie");
            icons.append(7, 2130837600);
            names.append(101, "娱乐");
            keys.append(101, "yule");
            icons.append(101, 2130837603);
            names.append(102, "视频快报");
            keys.append(102, "video");
            icons.append(102, 2130837572);
            names.append(103, "MTV");
            keys.append(103, "mtv");
            icons.append(103, 2130837579);
            names.append(120, "电影院");
            keys.append(120, "电影院");
            icons.append(120, 2130837597);
        }
    }
}
