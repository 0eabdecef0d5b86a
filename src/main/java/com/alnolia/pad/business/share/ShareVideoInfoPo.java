/*
 * One movie's share fields, filled in by ShareManager.buildVideoInfo and read when the WeChat
 * message is built.
 */
package com.alnolia.pad.business.share;

/**
 * 分享的视频信息
 */
public class ShareVideoInfoPo {
    public int id;
    public String title;
    public String description;
    public String image;
    public String url;
}
