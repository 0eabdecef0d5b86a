/*
 * Holds the signed-in user's id, name, session, jump key, VIP level and peer id. XLLixianUtil.init
 * refuses it when userId is 0 or userSessionId is empty.
 */
package com.cyvolio.common.lixian;

/** 离线空间的登录信息 of the signed-in user. */
public class XLLX_INITDATA {
    public long userId;
    public String userName;
    public String userSessionId;
    public String userJumpKey;
    public byte userVipLevel;
    public String peerId;
}
