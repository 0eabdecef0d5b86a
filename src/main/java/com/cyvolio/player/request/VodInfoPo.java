/*
 * Plain data holder for the result of a video-info request, passed to the request callbacks; every
 * field is public and set without checks. playUrls starts as an empty list rather than null, so it
 * can be iterated directly. Each Play_Url describes one playable stream.
 */
package com.cyvolio.player.request;

import java.util.ArrayList;
import java.util.List;

public class VodInfoPo {

    //error code :  XlErrorCode.ERROR_SUCCESS--成功, XlErrorCode.ERROR_FAIL--失败
    public int resultCode;
    
    //请求类型
    public int vodType;
    
    //创建时间
    public long createTime;
    
    //文件size
    public long fileSize;
    
    //时长(单位秒)
    public long duration;
    
    //标题
    public String title;
    
    //p2s点播 --附加字段
    public String fileUrl;
    
    //第三方云点播 --附加字段
    public String vodId;
    
    //云点播 地址
    public List<Play_Url> playUrls = new ArrayList<Play_Url>();

    /**
     * One playable variant of the video, with its bitrate, size, address and container name.
     */
    public static class Play_Url {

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
}
