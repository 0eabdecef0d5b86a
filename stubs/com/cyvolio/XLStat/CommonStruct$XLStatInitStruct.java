/*
 * Plain stand-in for the older statistics SDK's init options (not served by any registry here);
 * see README.md.
 */
package com.cyvolio.XLStat;

public class CommonStruct$XLStatInitStruct {
    public String appId;
    public String appKey;
    public String appVersion;
    public String deviceId;
    public String partnerId;
    public String productName;
    public String configPath;
    public int timeout;
    public long userId;
}
