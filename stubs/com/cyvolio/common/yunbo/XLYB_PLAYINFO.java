/*
 * Stand-in for the cloud-play (yunbo) SDK, which no registry serves: one of its data or callback
 * types, as XLYunboUtil's small client uses them; that client asks the cloud-play service (the
 * stand-in server, host yunbo.example); see README.md.
 */
package com.cyvolio.common.yunbo;

public class XLYB_PLAYINFO {
    /** One of the play URLs, by resolution. */
    public static class PLAYINFO {
        public int resolution_type;
        public String vod_url;
        public long filesize;
    }

    public int result;
    public int state;
    public long remain_time;
    public long duration;
    public XLYB_REQPLAYINFO reqdata;
    public PLAYINFO[] videoList;
}
