/*
 * Maps result codes from createDownloadTask and the task manager to the Chinese toast texts. Any
 * code not listed gives a generic unknown-error text followed by the number.
 */
package com.alnolia.pad.business.download.manager;

public class DownloadResultPo {
	public static String getResultMessage(int errorCode) {
		String message = null;
		switch (errorCode) {

		case 0:
			message = "添加到下载列表";
			break;
		case 2:
			message = "下载地址错误";
			break;
		case 102:
			message = "下载服务错误";
			break;
		case 100:
			message = "未知错误";
			break;
		case 1:
			message = "未检测到SDCard";
			break;
		case 4:
			message = "存储空间不足";
			break;
		case 3:
			message = "任务已存在";
			break;
		case 101:
			message = "无下载地址";
			break;
		default:
			message = "未知錯誤:" + errorCode;
			break;
		}

		return message;
	}

}
