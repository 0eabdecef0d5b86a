/*
 * Keeps VIP data in memory per UserPo for the life of the process, so LoginTask can skip the
 * network on a repeat login.
 */
package com.alnolia.pad.business.user.account;

import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.business.user.data.VipInfo;

import java.util.HashMap;

/**
 * 会员信息缓存
 *
 */
public class VipInfoCache {

    /**
     * Lookup depends on UserPo's equals and hashCode.
     */
    private HashMap<UserPo, VipInfo> cache = new HashMap<UserPo, VipInfo>(1);

    private static VipInfoCache instance;

    private VipInfoCache() {
    }

    public static VipInfoCache getInstance() {
        // The single instance is created lazily on the first call.
        if (null == instance) {
            instance = new VipInfoCache();
        }
        return instance;
    }

    public void putVipInfo(UserPo user, VipInfo vipInfo) {
        // Any earlier entry for an equal user is replaced.
        if (cache.containsKey(user)) {
            cache.remove(user);
        }
        cache.put(user, vipInfo);
    }

    public VipInfo getVipInfo(UserPo user) {
        if (cache.containsKey(user)) {
            return cache.get(user);
        }
        return null;
    }
}
