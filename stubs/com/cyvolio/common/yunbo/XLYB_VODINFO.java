/*
 * Plain stand-in for the cloud-play (yunbo) SDK and its service, which no registry serves: it
 * takes the calls and answers every request as failed, since the service cannot be reached from
 * here; see README.md.
 */
package com.cyvolio.common.yunbo;

public class XLYB_VODINFO {
    public String cid;
    public String gcid;
    public long filesize;
    public String src_url;
}
