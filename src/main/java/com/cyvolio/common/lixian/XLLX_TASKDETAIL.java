/*
 * Holds everything the task info requests report for one task, with the status and file type
 * already held as XLLX_DOWNLOADSTATUS and XLLixianFileType. Each XLLixianTask starts with an empty
 * one that carries only its taskid. setData replaces it as a whole.
 */
package com.cyvolio.common.lixian;

/** A task in full, as the task info requests give it. */
public class XLLX_TASKDETAIL {
    public int status;
    public String message;
    public long taskid;
    public String taskname;
    public XLLX_DOWNLOADSTATUS download_status;
    public long filesize;
    public XLLixianFileType filetype;
    public int speed;
    public int progress;
    public int usedTime;
    public int leftLiveTime;
    public String lixian_url;
    public String ref_url;
    public String cookies;
    public String cid;
    public String gcid;
    public String url;
    public String[] extLixianUrllist;
    public XLLX_PEERINFO[] peerList;
    public long commit_time;
    public long classvalue;
    public int suffix_type;
    public int file_attr;
}
