/*
 * Static lookup tables describing video channels, keyed by integer channel type id. Each type
 * constant is registered once in a static block into three parallel SparseArrays (display name,
 * English name, icon drawable), so callers look up a channel's attributes by id. It also holds a
 * few mutable static settings and a predicate that groups certain ids as special.
 */
package com.alnolia.pad.support.config;

import android.util.SparseArray;

import com.cyvolio.kankan.pad.R;

public class ChannelConstants {

    public static int channelSpacing = 39;
    public static int channelLimit = 57;
    public static boolean debugMode = false;
    
   public static class ChannelTable{
        
        public static final int VOD_TYPE_EBAO = 120;
        public static final int VOD_TYPE_MOVIE = 1;
        public static final int VOD_TYPE_TELEPLAY = 2;
        public static final int VOD_TYPE_VARIETY = 3;
        public static final int VOD_TYPE_ANIME = 4;
        public static final int VOD_TYPE_DOCUMENTARY = 5;
        public static final int VOD_TYPE_LESSION = 6;
        public static final int VOD_TYPE_VIDEO = 7;
        public static final int VOD_TYPE_VIDEO_NEW = 102;
        public static final int VOD_TYPE_MTV = 103;
        public static final int VOD_TYPE_YULE = 101;
        
        /**
         * The three tables share keys and are filled together, so an id present in one is present
         * in all; 11 ids are registered against an initial capacity of 12, so no resize happens
         * during setup.
         */
        public static final SparseArray<String> names = new SparseArray<String>(12);
        public static final SparseArray<String> englishNames = new SparseArray<String>(12);
        public static final SparseArray<Integer> iconResIds = new SparseArray<Integer>(12);
        /**
         * Matches 101, 102, 103 plus 104 and 105, which have no constant or table entry here; the
         * EBAO id 120 is not treated as special.
         */
        public static boolean isSpecialChannel(int channelId){
        	return (channelId == 102 || channelId == 103 || channelId == 101 || channelId == 104 || channelId == 105);
        }
        static {
            // Keys are appended in ascending order (1 to 7, then 101, 102, 103, 120), which lets
            // SparseArray.append add at the end instead of falling back to a sorted insert.
            names.append(VOD_TYPE_MOVIE, "电影");
            englishNames.append(VOD_TYPE_MOVIE, "movie");
            iconResIds.append(VOD_TYPE_MOVIE, R.drawable.channel_icon_movie);
            names.append(VOD_TYPE_TELEPLAY, "电视剧");
            englishNames.append(VOD_TYPE_TELEPLAY, "teleplay");
            iconResIds.append(VOD_TYPE_TELEPLAY, R.drawable.channel_icon_tv);
            names.append(VOD_TYPE_VARIETY, "综艺");
            // The variety channel's English key is "tv", not "variety"; code looking up by English
            // name must use this string.
            englishNames.append(VOD_TYPE_VARIETY, "tv");
            iconResIds.append(VOD_TYPE_VARIETY, R.drawable.channel_icon_zong_yi);
            names.append(VOD_TYPE_ANIME, "动漫");
            englishNames.append(VOD_TYPE_ANIME, "anime");
            iconResIds.append(VOD_TYPE_ANIME, R.drawable.channel_icon_anim);
            names.append(VOD_TYPE_DOCUMENTARY, "纪录片");
            englishNames.append(VOD_TYPE_DOCUMENTARY, "documentary");
            iconResIds.append(VOD_TYPE_DOCUMENTARY, R.drawable.channel_icon_pianhua);
            names.append(VOD_TYPE_LESSION, "公开课");
            englishNames.append(VOD_TYPE_LESSION, "lesson");
            iconResIds.append(VOD_TYPE_LESSION, R.drawable.channel_icon_open);
            names.append(VOD_TYPE_VIDEO, "微电影");
            englishNames.append(VOD_TYPE_VIDEO, "vmovie");
            iconResIds.append(VOD_TYPE_VIDEO, R.drawable.channel_icon_vmovie);
            
            names.append(VOD_TYPE_YULE, "娱乐");
            englishNames.append(VOD_TYPE_YULE, "yule");
            iconResIds.append(VOD_TYPE_YULE, R.drawable.channel_icon_yule);
            names.append(VOD_TYPE_VIDEO_NEW, "视频快报");
            englishNames.append(VOD_TYPE_VIDEO_NEW, "video");
            iconResIds.append(VOD_TYPE_VIDEO_NEW, R.drawable.channel_icon_kuai_bao);
            names.append(VOD_TYPE_MTV, "MTV");
            englishNames.append(VOD_TYPE_MTV, "mtv");
            iconResIds.append(VOD_TYPE_MTV, R.drawable.channel_icon_mtv);
            
            // The EBAO entry stores the same Chinese label in both the name and English-name
            // tables.
            names.append(VOD_TYPE_EBAO, "电影院");    
            englishNames.append(VOD_TYPE_EBAO, "电影院");    
            iconResIds.append(VOD_TYPE_EBAO, R.drawable.channel_icon_vip);
        }
        
    }
}
