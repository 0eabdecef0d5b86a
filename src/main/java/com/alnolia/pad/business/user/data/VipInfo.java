/*
 * VIP query reply. Three predicates read the payload and treat a null payload as not VIP, and
 * fillUser copies their results together with the level, growth and expiry into a UserPo.
 */
package com.alnolia.pad.business.user.data;

import com.alnolia.pad.framework.data.SelectableItem;

/**
 * 查询VIP类
 *
 */
public class VipInfo extends JsonpResponse<VipInfo.Data> {
    /**
     * Reads data fields directly, so data must be non-null here, unlike in the predicates.
     * vipLevelGrowth goes into vipGrow and vipLevelUpgrade into vipDayGrow.
     */
    public void fillUser(UserPo mUserPo) {
    	mUserPo.isVip = isVideoVip();
    	mUserPo.isExpVip = isExpiredVip();
    	mUserPo.isXLVip = isXLVip();
    	mUserPo.vipLevel = data.vipLevel;
    	mUserPo.vipGrow = data.vipLevelGrowth;
    	mUserPo.vipDayGrow = data.vipLevelUpgrade;
    	mUserPo.expireDate = data.expireDate;
    }
    
	public boolean isVideoVip() {
		return data != null && data.type > 0;
	}

	/**
	 * For example, type 0 with growth 5 gives true, while any positive type gives false.
	 */
	public boolean isExpiredVip() {
		return !isVideoVip() && data != null && data.growth > 0;
	}

	public boolean isXLVip() {
		return data != null && data.isXlVip > 0;
	}

	public static class Data extends SelectableItem {
		public String uiToken;
		public String userId;
		
		/** VIP类型，0:非VIP，1:白金VIP，2:钻石VIP */
		public int type;
		
		/** 当前时间 */
		public String currentTime;
		
		/** 开通时间 */
		public String startDate;
		
		/** 过期时间 */
		public String expireDate;
		
		/** 
		 * 备注 
		 * vip用户: ***,您的xxxVIP将于xx日到期 
		 * 过期用户: ***,您好，您的VIP已过期，请及时续费
		 * 非VIP：        ***,VIP正在热卖中，喜欢VIP九大特权，请及时开通
		 */
		public String msg;
		
		/** 是否VIP */
		public int isXlVip;
		
		/** 是否黄金VIP */
		public int isXlVipYear;
		
		/** vip等级 */
		public int xlVipLevel;
		
		/** 0=非会员；1=普通会员；2=高级会员；3=超级(白金)会员 */
		public int vipLevel;
		
		/** 成长值 */
		public int vipLevelGrowth;
		
		/** 成长值显示 */
		public int vipLevelUpgrade;
		
		/** 金币 */
		public long balance;
		
		/** 是否手机VIP  */
		public int isVipMobile;
		
		/** 是否全站VIP  */
		public int isVipYear;
		
		/** 会员判断类型 */
		public int growth;
		
		/** 过期到期提示 */
		public VipExtra extra;
	}
}
