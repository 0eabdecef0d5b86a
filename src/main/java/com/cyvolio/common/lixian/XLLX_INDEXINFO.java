/*
 * Carries the index the server keeps for a one-file task: the task and file ids, the size, hashes
 * for several networks, thresholds and control flags. The fields are plain public fields with no
 * checks. An XLLixianNormalTask keeps one through setData and returns it from getIndexInfo.
 */
package com.cyvolio.common.lixian;

/** The index (hashes and download hints) of a normal task. */
public class XLLX_INDEXINFO {
    public int result;
    public long taskid;
    public String gcid;
    public int res_type;
    public String cid;
    public long filesize;
    public String emule_hash;
    public String bt_info_hash;
    public int fileindex;
    public String bcid;
    public String parthash;
    public String aichhash;
    public int query_seed_svr_threshold;
    public int pub_filesize_threshold;
    public int link_rank;
    public int dspider_ctrl_flag;
    public String file_suffix;
    public int gcid_part_size;
    public int gcid_level;
    public int control_flag;
    public int download_strategy;
}
