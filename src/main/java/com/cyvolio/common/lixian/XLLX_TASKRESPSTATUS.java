/*
 * Pairs a task id with the status and message the server gave for it.
 */
package com.cyvolio.common.lixian;

/** The answer for one task of a request about many. */
public class XLLX_TASKRESPSTATUS {
    public int status;
    public String msg;
    public long taskid;
}
