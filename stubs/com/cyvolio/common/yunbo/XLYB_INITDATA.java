/*
 * Stand-in for the cloud-play (yunbo) SDK, which no registry serves: one of its data or callback
 * types, as XLYunboUtil's small client uses them; that client asks the cloud-play service (the
 * stand-in server, host yunbo.example); see README.md.
 */
package com.cyvolio.common.yunbo;

public class XLYB_INITDATA {
    public long userId;
    public String userSessionId;
    public boolean userIsLogin;
    public String productName;
    public String productVer;
    public int platform;
    public int userVipLevel;
}
