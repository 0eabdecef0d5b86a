/*
 * Plain stand-in for the cloud-play (yunbo) SDK and its service, which no registry serves: it
 * takes the calls and answers every request as failed, since the service cannot be reached from
 * here; see README.md.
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
