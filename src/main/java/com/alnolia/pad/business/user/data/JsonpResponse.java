/*
 * Generic reply envelope that pairs an rtn return code, compared against the constants here, with
 * a typed data payload.
 */
package com.alnolia.pad.business.user.data;

import com.alnolia.pad.framework.data.SelectableItem;

/**
 * 后台jsonp response的通用实现类
 */
public class JsonpResponse<T> extends SelectableItem {
	public static final int RTN_SUC = 0;
	
    public static final int RTN_ERROR_MSG = 13;
    
    /** 未登录 */
    public static final int RTN_ERROR_NOTLOGIN = 11;
    
	public int rtn;
	public T data;
}
