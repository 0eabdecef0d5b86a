/*
 * Keeps VIP info per UserPo in an in-memory map inside a lazily created, process-wide instance.
 * LoadAccountInfoTask reads it before any network request and fills it after one succeeds.
 */
package com.alnolia.pad.business.user.manager;

import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.business.user.data.VipInfo;

import java.util.HashMap;

public class UserRightsManager {

	private static UserRightsManager instance = null;
	private HashMap<UserPo, VipInfo> vipInfoCache = new HashMap<UserPo, VipInfo>(1);  

	private UserRightsManager() {
	}

	public static UserRightsManager getInstance() {
		if (instance == null) {
			instance = new UserRightsManager();
		}
		return instance;
	}

	public void cacheVipInfo(UserPo user, VipInfo vipInfo) {
		if (vipInfoCache.containsKey(user)) {
			vipInfoCache.remove(user);
		}
		vipInfoCache.put(user, vipInfo);
	}

	/**
	 * Returns null when no entry exists for the user, which the caller treats as a miss.
	 */
	public VipInfo getCachedVipInfo(UserPo user) {
		if (vipInfoCache.containsKey(user)) {
			return vipInfoCache.get(user);
		}
		return null;
	}

}
