/*
 * Public-field ticket record with its own int codes. ticketType takes 0 to 4, status takes 0 to 3
 * and used takes 0 or 1, and point reserves -1 as the invalid value. Expiry is held twice:
 * expiredDate as a long and expired as display text.
 */
package com.alnolia.pad.business.user.data;

import com.alnolia.pad.framework.data.SelectableItem;

/**
 * The type codes here number ALL as 4, while TicketList numbers its list filters from 0 with ALL
 * as 0, so the two sets of constants cannot be swapped for each other.
 */
public class TicketInfo extends SelectableItem {
	/** 无效点数 */
	public static final int TICKET_POINT_INVALID = -1;
	
	/** 店铺发放 */
	public static final int TICKET_TYPE_CARD = 0;
	
	/** 电影包 */
	public static final int TICKET_TYPE_MOVIE = 1;
	
	/** vip包 */
	public static final int TICKET_TYPE_VIP = 2;
	
	/** 现金券 */
	public static final int TICKET_TYPE_MONEY = 3;
	
	/** 全部 */
	public static final int TICKET_TYPE_ALL = 4;
	
	/** 未激活 */
	public static final int TICKET_STATUS_ACTIVATE = 0;
	
	/** 已经激活 */
	public static final int TICKET_STATUS_ACTIVATED = 1;
	
	/** 已过期 */
	public static final int TICKET_STATUS_EXPIRED = 2;
	
	/** 已冻结 */
	public static final int TICKET_STATUS_FROZEN = 3;
	
	/** 未使用 */
	public static final int TICKET_USE_NOUSE = 0;
	
	/** 已经使用 */
	public static final int TICKET_USE_USED = 1;

	/** 卡券id */
	public String ticketId;

	/** 激活码 */
	public String banchNo;

	/** 卡券类型 */
	public int ticketType;

	/** 卡券状态 */
	public int status;

	/** 过期时间 */
	public long expiredDate;

	/** 卡券有效期提示 */
	public String expired;

	/** 点数 */
	public int point;

	/** 卡券名字 */
	public String ticketName;

	/** 卡券描述 */
	public String remark;

	/** 影片包id */
	public int[] movieIds;

	/** 是否已经使用 */
	public int used;

	/** 失效原因 */
	public String reason;

	public int sedType;
}
