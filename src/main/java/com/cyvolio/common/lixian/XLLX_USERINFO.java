/*
 * Holds the limits and counts of the user's offline space as plain fields. These cover task and
 * storage quotas, bought extras, task counts by state, bean balances, levels and a cookie.
 * OnObtainLixianUserInfo passes one to the listener.
 */
package com.cyvolio.common.lixian;

/** The offline space of the signed-in user. */
public class XLLX_USERINFO {
    public int Max_task_num;
    public long Max_store;
    public long Vip_store;
    public long Buy_store;
    public byte Buy_num_task;
    public byte Buy_num_connection;
    public int Buy_bandwidth;
    public int Buy_task_live_time;
    public String Expire_date;
    public long Available_sapce;
    public int Total_num;
    public int History_task_total_num;
    public int Suspending_num;
    public int Downloading_num;
    public int Waiting_num;
    public int Complete_num;
    public long Store_period;
    public String Cookie;
    public byte Vip_level;
    public byte User_type;
    public long Goldbean_num;
    public long Silverbean_num;
}
