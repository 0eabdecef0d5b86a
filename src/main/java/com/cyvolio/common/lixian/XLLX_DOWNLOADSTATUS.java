/*
 * Turns the server's numeric download status into a constant by its ordinal.
 */
package com.cyvolio.common.lixian;

/** 任务状态 as the server numbers it. */
public enum XLLX_DOWNLOADSTATUS {
    FINISHED, FAILED, DOWNLOADING, WAITING, UNKNOWN;

    /**
     * Codes 0 to 3 give FINISHED, FAILED, DOWNLOADING and WAITING. Because the bound is length -
     * 1, UNKNOWN is never chosen by number: get(4) and get(-1) both return UNKNOWN.
     */
    public static XLLX_DOWNLOADSTATUS get(int value) {
        XLLX_DOWNLOADSTATUS[] all = values();
        return value >= 0 && value < all.length - 1 ? all[value] : UNKNOWN;
    }
}
