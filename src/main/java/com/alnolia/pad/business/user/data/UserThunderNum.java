package com.alnolia.pad.business.user.data;

/**
 * 获取用户的UserID
 * 
 */
public class UserThunderNum extends JsonpResponse<Object> {
}
