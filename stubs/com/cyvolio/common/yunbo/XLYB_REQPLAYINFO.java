/*
 * Stand-in for the cloud-play (yunbo) SDK, which no registry serves: one of its data or callback
 * types, as XLYunboUtil's small client uses them; that client asks the cloud-play service (the
 * stand-in server, host yunbo.example); see README.md.
 */
package com.cyvolio.common.yunbo;

public class XLYB_REQPLAYINFO {
    public String cid;
    public String gcid;
    public long filesize;
    public int index;
    public int operationid;
    public String url;
    public String verify;
    public int vod_type;
    public String clientid;
    public String rsa_exponent;
    public String rsa_module;
}
