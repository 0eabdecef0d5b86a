/*
 * Plain stand-in for the WeChat open SDK (not served by any registry here): calls succeed, and
 * nothing is sent to anyone; see README.md.
 */
package com.tencent.mm.sdk.openapi;

public class WXVideoObject {

    public String videoUrl;
}
