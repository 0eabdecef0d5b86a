/*
 * Plain stand-in for the cloud-play (yunbo) SDK and its service, which no registry serves: it
 * takes the calls and answers every request as failed, since the service cannot be reached from
 * here; see README.md.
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
