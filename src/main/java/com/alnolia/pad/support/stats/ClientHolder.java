/*
 * Holds a single stats-reporting client object in a static map under the fixed key 100, behind a
 * lazily created singleton. init builds the client once from app, partner and user data, get hands
 * it to callers such as StatsReporter, and release destroys it and clears the slot so a later init
 * can create a new one.
 */
package com.alnolia.pad.support.stats;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;

import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.support.config.PartnerInfo;
import com.alnolia.pad.support.network.AppInfo;
import com.cyvolio.stat.ProductStatReporter;
import com.cyvolio.stat.StatConfig;

public class ClientHolder {
    
    /**
     * Static but only created in the constructor, so it stays null until getInstance is first
     * called.
     */
    private static SparseArrayCompat<Object> objects = null;
    private static ClientHolder instance = null;
    
    private ClientHolder() {
        objects = new SparseArrayCompat<Object>();
    }
    
    public static ClientHolder getInstance() {
        if(instance == null) {
            instance = new ClientHolder();
        }
        
        return instance;
    }
    
    /**
     * Always reads slot 100, the slot init fills; returns null before init or after release.
     */
    public Object get() {
        if (objects != null) {
            return objects.get(100);
        }
        return null;
    }
    public void put(int resource, Object object) {
        if (objects != null) {
            objects.put(resource, object);
        }
    }

    /**
     * No null check is needed because calling this requires an instance, whose constructor created
     * the map.
     */
    public void remove(int resource) {
        objects.remove(resource);
    }
    
    /**
     * Does nothing if a client already exists, so repeated calls keep the first client.
     */
    public void init(Context context) {
        Object client = get();
        if (client == null) {
            StatConfig.Options config = new StatConfig.Options();
            String configPath = context.getFilesDir().getPath()
                    + "/habo/config.xml";
				
            config.productName = "xlkk_android_pad";
            config.productKey = "eGxra19hbmRyb2lkX3BhZAAZAAE=";
            config.version = AppInfo.getVersion(context);
				
            config.clientId = AppInfo.getClientId(context);
				
            // Reads the static field directly rather than getPartnerId, so it is "-1" unless
            // partner info was loaded earlier.
            config.partnerId = String.valueOf(PartnerInfo.partnerId);
				
            config.clientName = "xlkk_android_pad";
				
            // 持久化配置文件路径
            config.configPath = configPath;
				
            // 10 * 1000 = 10000.
            config.reportInterval = 10 * 1000;
				
            // Logged-out users are reported with user id 0.
            config.userId = UserManager.getInstance().isLoggedIn() ? UserManager.getInstance().getUser().userID : 0;
				
				// 初始化
            client = ProductStatReporter.create(context, config);
            put(100, client);
        }
    }
    
    /**
     * Destroys before removing so the slot never points to a destroyed client.
     */
    public void release() {
        Object client = get();
        if (client != null) {
            ProductStatReporter.destroy(client);
            remove(100);
        }
    }
}
