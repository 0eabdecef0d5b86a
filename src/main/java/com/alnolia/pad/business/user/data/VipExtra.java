/*
 * Follow-up instruction attached to a VIP reply: extraType picks one of the TYPE_ codes, and
 * extraResult or extraMsg carry the target or text it uses.
 */
package com.alnolia.pad.business.user.data;

import com.alnolia.pad.framework.data.SelectableItem;

public class VipExtra extends SelectableItem {
	/** 没有多余的操作 */
	public static final int TYPE_NONE = 0;
	
	/** 显示消息 */
	public static final int TYPE_SHOWMSG = 1;
	
	/** 跳转到登录 */
	public static final int TYPE_TO_LOGIN = 2;
	
	/** 提醒会员身份过期 */
	public static final int TYPE_GETUSERINFO = 3;
	
	/** 操作类型 */
	public int extraType;
	
	/** extraType是TYPE_TO_LOGIN的时候，跳转到url里面去 */
	public String extraResult;
	
	/** 消息文本 */
	public String extraMsg;
}
