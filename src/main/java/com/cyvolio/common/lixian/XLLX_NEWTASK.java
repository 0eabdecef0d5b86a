/*
 * Describes a task to be created from a URL: the link with its referrer and cookies, a name,
 * content ids, size, type and group.
 */
package com.cyvolio.common.lixian;

/** A task to create from a URL. */
public class XLLX_NEWTASK {
    public String url;
    public String ref_url;
    public String cookies;
    public String taskname;
    public String cid;
    public String gcid;
    public long filesize;
    public int filetype;
    public int groupid;
}
