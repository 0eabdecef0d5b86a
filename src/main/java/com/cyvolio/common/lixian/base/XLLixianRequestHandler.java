/*
 * Sends request frames to the fixed offline-space server through one shared AsyncHttpClient,
 * marking the body as raw binary. The listener receives the plain HTTP outcome, and the caller
 * decodes the reply body itself.
 */
package com.cyvolio.common.lixian.base;

import com.cyvolio.common.httpclient.AsyncHttpClient;
import com.cyvolio.common.httpclient.BaseHttpClient;
import com.cyvolio.common.httpclient.BaseHttpClientListener;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Posts the packets of the offline-space requests to its server.
 */
public class XLLixianRequestHandler {

    private static final String SERVER_URL = "http://service.lixian.example/";
    private static final XLLixianRequestHandler handler = new XLLixianRequestHandler();

    private final BaseHttpClient client = new AsyncHttpClient();

    public static XLLixianRequestHandler getHandler() {
        return handler;
    }

    public void post(byte[] packet, BaseHttpClientListener listener) {
        Header[] headers = {new BasicHeader("Content-Type", "application/octet-stream")};
        client.post(null, SERVER_URL, headers, packet, listener);
    }
}
