/*
 * Receives the outcome of one BaseHttpClient request: on success the status, headers and body, on
 * failure the error and any body that was received.
 */
package com.cyvolio.common.httpclient;

import org.apache.http.Header;

/**
 * The result of a request sent through a BaseHttpClient, delivered on the main thread.
 */
public interface BaseHttpClientListener {

    void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    void onFailure(Throwable error, byte[] responseBody);
}
