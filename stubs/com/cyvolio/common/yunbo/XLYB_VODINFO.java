/*
 * Stand-in for the cloud-play (yunbo) SDK, which no registry serves: one of its data or callback
 * types, as XLYunboUtil's small client uses them; that client asks the cloud-play service (the
 * stand-in server, host yunbo.example); see README.md.
 */
package com.cyvolio.common.yunbo;

public class XLYB_VODINFO {
    public String cid;
    public String gcid;
    public long filesize;
    public String src_url;
}
