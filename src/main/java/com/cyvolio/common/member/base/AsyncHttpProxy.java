/*
 * Keeps one shared instance that turns a service id and server index into a base URL; getSrvUrl
 * wraps the index around the address list, so with one address every index gives that same
 * address.
 */
package com.cyvolio.common.member.base;

import android.content.Context;

/**
 * Where the account services are: every service of the sign-in server is answered under its one
 * address.
 */
public class AsyncHttpProxy {

    private static final String[] SERVERS = {"http://login.member.example"};
    private static final AsyncHttpProxy instance = new AsyncHttpProxy();

    public static AsyncHttpProxy getInstance() {
        return instance;
    }

    public void init(Context context, int businessType, String clientVersion) {
    }

    public void uinit() {
    }

    public int getCurServerIndex(int serviceId) {
        return 0;
    }

    public String getSrvUrl(int serviceId, int index) {
        return SERVERS[index % SERVERS.length];
    }
}
