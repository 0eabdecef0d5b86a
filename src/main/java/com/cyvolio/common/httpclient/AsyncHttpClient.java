/*
 * Runs each GET or POST on a new thread with HttpURLConnection and collects the status, headers
 * and body. It then posts the outcome to the main thread through deliver. send does the blocking
 * work and deliver chooses between onSuccess and onFailure, so listener methods always run on the
 * main thread.
 */
package com.cyvolio.common.httpclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends each request on a thread of its own and hands the answer to the listener on the main
 * thread: a 2xx answer to onSuccess, anything else to onFailure.
 */
public class AsyncHttpClient implements BaseHttpClient {

    /**
     * Fifteen seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * Bound to the main looper, so deliver runs listeners on the main thread whichever thread
     * calls it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(Context context, String url, Header[] headers, byte[] body, BaseHttpClientListener listener) {
        send(url, "POST", headers, body, listener);
    }

    @Override
    public void get(Context context, String url, Header[] headers, BaseHttpClientListener listener) {
        send(url, "GET", headers, null, listener);
    }

    private void send(final String url, final String method, final Header[] headers, final byte[] body,
            final BaseHttpClientListener listener) {
        // One new thread per request, with no pool or queue, so requests run in parallel and may
        // finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                // Stays 0 when the request fails before any response, and deliver then treats it
                // as a failure.
                int status = 0;
                byte[] response = null;
                Header[] responseHeaders = new Header[0];
                Throwable error = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod(method);
                    if (headers != null) {
                        for (Header header : headers) {
                            connection.setRequestProperty(header.getName(), header.getValue());
                        }
                    }
                    // Only a body turns on output. GET passes null and sends none.
                    if (body != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    status = connection.getResponseCode();
                    responseHeaders = toHeaders(connection.getHeaderFields());
                    // Codes of 400 and above carry their body on the error stream, which can be
                    // null. Lower codes read the normal stream.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    response = in != null ? readAll(in) : null;
                } catch (IOException e) {
                    error = e;
                } finally {
                    if (connection != null) {
                        // Disconnect runs after success and failure alike, once the body has been
                        // read in full.
                        connection.disconnect();
                    }
                }
                // Called exactly once per request, after the connection is closed, whether the
                // request succeeded or not.
                deliver(listener, status, responseHeaders, response, error);
            }
        }).start();
    }

    private void deliver(final BaseHttpClientListener listener, final int status, final Header[] headers,
            final byte[] response, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // Only a 2xx status without an error counts as success. A 404 reaches onFailure
                // with an IOException "HTTP 404" and the error body, and a failed connect passes
                // its own exception with a null body.
                if (error == null && status >= 200 && status < 300) {
                    listener.onSuccess(status, headers, response);
                } else {
                    listener.onFailure(error != null ? error : new IOException("HTTP " + status), response);
                }
            }
        });
    }

    private static Header[] toHeaders(Map<String, List<String>> fields) {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            // HttpURLConnection lists the status line under a null key, so skipping it leaves only
            // real headers.
            if (field.getKey() != null) {
                // A header sent several times yields one Header per value, in the order given.
                for (String value : field.getValue()) {
                    headers.add(new BasicHeader(field.getKey(), value));
                }
            }
        }
        return headers.toArray(new Header[headers.size()]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads to the end of the stream and then closes it, so the caller does not close it
        // again.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
