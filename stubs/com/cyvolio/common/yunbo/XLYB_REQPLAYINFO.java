/*
 * Plain stand-in for the cloud-play (yunbo) SDK and its service, which no registry serves: it
 * takes the calls and answers every request as failed, since the service cannot be reached from
 * here; see README.md.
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
