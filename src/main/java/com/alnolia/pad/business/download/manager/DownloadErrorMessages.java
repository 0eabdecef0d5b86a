/*
 * Maps the integer result codes returned by DownloadTaskManager.createDownloadTasks to the Chinese
 * messages shown in toasts; codes 0 to 4 and 100 to 102 each have fixed text.
 */
package com.alnolia.pad.business.download.manager;

public class DownloadErrorMessages {

    public static String getErrorMessage(int error) {
        switch (error) {
            case 0:
                return "添加到下载列表";
            case 1:
                return "未检测到SDCard";
            case 2:
                return "下载地址错误";
            case 3:
                return "任务已存在";
            case 4:
                return "存储空间不足";
            case 100:
                return "未知错误";
            case 101:
                return "无下载地址";
            case 102:
                return "下载服务错误";
            default:
                // Any other code, negatives included, gets a generic unknown-error text with the
                // number appended, so a new code still shows something readable.
                return "未知" + "錯誤:" + error;
        }
    }
}
