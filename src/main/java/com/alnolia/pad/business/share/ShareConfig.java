/*
 * Holds the share targets; ShareManager passes one to pick the link form.
 */
package com.alnolia.pad.business.share;

/**
 * 分享平台
 */
public class ShareConfig {

    public enum SharePlatform {
        Weixin, WeixinTimeline, Other
    }
}
