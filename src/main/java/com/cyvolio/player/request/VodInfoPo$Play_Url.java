package com.cyvolio.player.request;

public class VodInfoPo$Play_Url {

        //码率 kb/s
        public int quality;
        
        //资源文件大小
        public long size;
        
        //地址
        public String url;
        
        //视频封装格式名称
        public String format;
        
        //登记
        public int definition;
        
        //用于区分码率值
        public String name;
        public String gcid;
        public String cid;
        //是否有字幕
        public int hasSubtitle;
        
    }
