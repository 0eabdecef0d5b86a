/*
 * Holds one playable address for an episode, with its size, length, validity window and quality
 * type. getProfile maps the raw type to a quality level from 0 to 3.
 */
package com.alnolia.pad.business.detail.po;

import com.alnolia.pad.framework.data.SelectableItem;

/**
 * URL实体类
 */
public class AuthorityDataPo extends SelectableItem {

	public String url;
	public int size;
	/**
	 * 分辨率 <br>
	 * 720->3<br>
	 * 480->2<br>
	 * 320->1 <br>
	 * 普通画质->0
	 */
	public int type;

	/**
	 * 分集编号，表示第几集
	 */
	public int subid;
	public int rtn;
	public int granttype;
	public int validstarttime;
	public int validendtime;
	public String rurl;
	public int length;

	/**
	 * Maps type 320 to 1, 480 to 2 and 720 to 3. Any other value, including 0, maps to 0.
	 */
	public int getProfile() {
		switch (type) {
		case 320:
			return 1;
		case 480:
			return 2;
		case 720:
			return 3;
		default:
			return 0;
		}
	}
}
