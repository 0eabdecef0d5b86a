/*
 * Holds the result of a play-authorisation request. rtn holds a top-level code, compared with the
 * USER_CHARGE constants, and each ProductPo in product carries its own code. isAutroity combines
 * both levels to decide whether one entry may be played.
 */
package com.alnolia.pad.business.detail.po;

import com.alnolia.pad.framework.data.SelectableItem;

/**
 * 授权对象PO
 */
public class AuthorityPo extends SelectableItem {

	// ========================全局(电影)相关===========================
	/** 数据请求成功 */
	public static final int USER_CHARGE_SUCCESS = 0;

	/** 无效账号 */
	public static final int USER_CHARGE_NOTAVALIBLE = 1;

	public static final int USER_CHARGE_ALLNOTAVALIBLE = 2;

	/** IP请求数过量 */
	public static final int USER_CHARGE_IPLIMIT = 7;

	/** peerid格式错误 */
	public static final int USER_CHARGE_PEERIDNOTAVALIBLE = 12;

	/** Id错误 */
	public static final int USER_CHARGE_IDNOTAVALIBLE = 11;

	public static final int USER_CHARGE_PRODUCTIDNOTAVALIBLE = 13;
	// ========================全局(电影)相关===========================

	/** 授权码 */
	public int rtn;

	/** 具体数据 */
	public ProductPo[] product;

	/** 是否能正常播放某集 */
	public boolean isAutroity(int index) {
		// True only when the overall rtn and product[index].rtn are both 0 and index lies inside
		// the array. With two products, index 2 gives false without touching the array.
		return (rtn == 0 && product != null && product.length > 0
				&& index < product.length && product[index].rtn == 0);
	}
}
