package com.alnolia.pad.business.user.data;

/**
 * 卡券列表
 *
 */
public class TicketList extends JsonpResponse<Object> {
	
	/** 所有 */
	public static final int TICKET_TYPE_ALL = 0;

	/** 未过期 */
	public static final int TICKET_TYPE_VALID = 1;

	/** 已过期 */
	public static final int TICKET_TYPE_EXPIRED = 2;
	
	/** 已经使用 */
	public static final int TICKET_TYPE_USED = 3;
}
