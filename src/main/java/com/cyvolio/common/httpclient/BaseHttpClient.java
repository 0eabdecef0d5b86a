/*
 * Declares POST and GET requests whose results are delivered to the listener passed with each
 * call.
 */
package com.cyvolio.common.httpclient;

import android.content.Context;

import org.apache.http.Header;

public interface BaseHttpClient {
	public void post(Context context, String url, Header[] headers, byte[] body, BaseHttpClientListener listener);
	public void get(Context context, String url, Header[] headers, BaseHttpClientListener listener);
}
