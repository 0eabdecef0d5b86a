/*
 * Plain stand-in for the product statistics SDK (not served by any registry here): it keeps what
 * it is given and reports to no server; see README.md.
 */
package com.cyvolio.stat;

public class StatConfig {

    public static class Options {
        public String productName;
        public String productKey;
        public int version;
        public String clientId;
        public String partnerId;
        public String clientName;
        public String configPath;
        public int reportInterval;
        public long userId;
    }
}
