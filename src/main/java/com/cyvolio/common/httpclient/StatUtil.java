/*
 * Keeps one Statistics instance per app ID in a process-wide singleton and forwards counter,
 * string and report calls to it. init must run for an app ID before the other calls have any
 * effect; until then the put and cover methods return false and report does nothing. uninit saves
 * and drops the instance.
 */
package com.cyvolio.common.httpclient;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class StatUtil {

    private static StatUtil s_instance = new StatUtil();
	
	private Map<String, Statistics> m_StatMap = new HashMap<String, Statistics>();
	
	private Statistics getStat(String appid) {
		if (m_StatMap.containsKey(appid)) {
			return m_StatMap.get(appid);
		} else {
			return null;
		}
	}
	
    public static StatUtil getInstance() {
        return s_instance;
    }
    
    /**
     * Returns false without touching the existing instance when the app ID is already registered,
     * so a second init with a new version or peer ID is ignored.
     */
    public boolean init(Context context, String appid, String version, String peerid) {
    	Statistics stat = null;
    	stat = getStat(appid);
    	if (null == stat) {
	    	stat = new Statistics();
	    	stat.init(context, appid, version, peerid);
	    	
	    	m_StatMap.put(appid, stat);
	        return true;
    	} else {
    		return false;
    	}
    }

    public void uninit(String appid) {
    	if (m_StatMap.containsKey(appid)) {
    		// The instance closes its current record and saves its queue to preferences before the
    		// entry is removed.
    		m_StatMap.get(appid).uninit();
    		m_StatMap.remove(appid);
    	}
    }
    
    /**
     *  把本地累加
     * @param key
     * @param value
     */
    public boolean putInt(String appid, String key, int value) {
    	Statistics stat = null;
    	stat = getStat(appid);
    	if (null == stat) {
    		return false;
    	}
    	return stat.putInt(key, value);
    }

    /**
     * Overwrites the key instead of adding to it.
     */
    public boolean coverInt(String appid, String key, int value) {
    	Statistics stat = null;
    	stat = getStat(appid);
    	if (null == stat) {
    		return false;
    	}
    	return stat.coverInt(key, value);
    }
    
    public boolean putString(String appid, String key, String value) {
    	Statistics stat = null;
    	stat = getStat(appid);
    	if (null == stat) {
    		return false;
    	}
    	return stat.putString(key, value);
    }
       
    public boolean coverString(String appid, String key, String value) {
    	Statistics stat = null;
    	stat = getStat(appid);
    	if (null == stat) {
    		return false;
    	}
    	return stat.coverString(key, value);
    }
       
    public void report(String appid, boolean async) {
    	Statistics stat = null;
    	stat = getStat(appid);
    	if (null != stat) {
    		stat.report(async);
    	}
    }
}
