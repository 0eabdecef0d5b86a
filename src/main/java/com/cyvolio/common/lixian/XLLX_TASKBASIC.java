/*
 * Holds one entry of the task id list as plain fields. A task keeps it through
 * setData(XLLX_TASKBASIC), and the task's basic info is null until that call.
 */
package com.cyvolio.common.lixian;

/** A task as the task id list gives it. */
public class XLLX_TASKBASIC {
    public int status;
    public long taskid;
    /** 0 finished, 1 failed, 2 downloading, 3 waiting for resources */
    public byte download_status;
    public long commit_time;
    /** 0 bt, 1 emule, 2 http/ftp, 3 m3u8 */
    public int res_type;
    public long classvalue;
    public int database;
    public long delete_time;
    public int flag;
    public int suffix_type;
}
