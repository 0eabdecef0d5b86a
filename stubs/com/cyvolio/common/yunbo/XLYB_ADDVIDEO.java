/*
 * Stand-in for the cloud-play (yunbo) SDK, which no registry serves: one of its data or callback
 * types, as XLYunboUtil's small client uses them; that client asks the cloud-play service (the
 * stand-in server, host yunbo.example); see README.md.
 */
package com.cyvolio.common.yunbo;

public class XLYB_ADDVIDEO {
    public String gcid;
    public String name;
    public String url;
    public int index;
}
