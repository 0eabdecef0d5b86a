/*
 * Plain stand-in for the WeChat open SDK (not served by any registry here): calls succeed, and
 * nothing is sent to anyone; see README.md.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public WXVideoObject mediaObject;

    public WXMediaMessage(WXVideoObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
