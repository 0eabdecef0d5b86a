/*
 * Builds and runs one HTTP GET or POST through HttpURLConnection on an AsyncTask and reports to a
 * RequestListener. Chained setters collect the URL, parameters, cookies and timeout. executeAsync
 * calls onStart on the UI thread and then works in the background. There it either runs a
 * ResultProvider, makes a conditional request backed by a CachedData, or makes a plain request.
 * Back on the UI thread it reconciles the cache with the status and passes the code and body to
 * onResponse. parseJson turns the stored body into objects with a Gson built from the registered
 * TypeAdapterBindings, and a notification from an attached Observable cancels the task.
 */
package com.alnolia.pad.framework.data;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnolia.pad.framework.cache.CachedData;
import com.alnolia.pad.framework.cache.FileCachedData;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class HttpRequest implements Observer {
    /**
     * Chooses the method and where parameters go: the URL query for GET, the request body for
     * POST.
     */
    private boolean post = false;
    private RequestListener listener;
    /**
     * In milliseconds, 10 s by default, and used for both the connect and the read timeout.
     */
    private int timeout = 10 * 1000;
    private List<Pair<String, String>> queryParams;
    private List<Pair<String, String>> headers;
    private String url;
    private String body;
    /**
     * 0 means no status was obtained; doRequest resets it before each attempt.
     */
    private int responseCode;
    private String responseBody;
    private Gson gson;
    private InputStream inputStream;
    private List<Pair<String, String>> cookies;
    private String userAgent;
    private String referer;
    private AsyncTask<Void, Void, Void> task;
    /**
     * When set, it replaces the network entirely: its return value lands in result and
     * responseBody is left alone.
     */
    private ResultProvider provider;
    private Object result;
    private List<TypeAdapterBinding> typeAdapters;
    private CachedData cache;
    private boolean useCache;
    /**
     * Filled from the cache's stored Last-Modified value and sent as the If-Modified-Since header.
     */
    private String ifModifiedSince;
    private Map<String, List<String>> responseHeaders;

    private long startTime;
    private long endTime;

    public HttpRequest() {
    }

    public HttpRequest(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * Registers as an observer so that any notifyObservers on that Observable cancels this request
     * through update.
     */
    public HttpRequest(RequestListener listener, Observable observable) {
        this.listener = listener;
        if (observable != null) {
            observable.addObserver(this);
        }
    }

    /**
     * Does nothing before executeAsync. Once cancelled, AsyncTask skips onPostExecute, so the
     * listener never gets onResponse.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    public boolean isCancelled() {
        return task != null ? task.isCancelled() : false;
    }

    /**
     * Creates a new AsyncTask on each call and returns at once; results arrive only through the
     * listener.
     */
    public HttpRequest executeAsync() {
        task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onStart(HttpRequest.this);
                }
                startTime = System.currentTimeMillis();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                endTime = System.currentTimeMillis();
                // Reconciles the cache with the status; with caching off, the response passes
                // through unchanged.
                if (useCache) {
                    switch (responseCode) {
                        case 200:
                            // A 200 with an empty body falls back to the cached copy instead of
                            // overwriting it.
                            if (TextUtils.isEmpty(responseBody)) {
                                responseBody = cache.readContent();
                            } else {
                                // Only the first Last-Modified value is kept, for the next
                                // conditional request.
                                List<String> temp = responseHeaders.get("Last-Modified");
                                String lastModified = null;
                                if (temp != null) {
                                    lastModified = temp.get(0);
                                }
                                if (!TextUtils.isEmpty(lastModified)) {
                                    cache.setLastModified(lastModified);
                                }
                                cache.writeContent(responseBody);
                            }
                            break;
                        // 304 means the server's copy is unchanged, so the body comes from the
                        // cache. HttpURLConnection gives no body for it.
                        case 304:
                            responseBody = cache.readContent();
                            break;
                        // Any other code, including 0, keeps whatever body is held. If the cache
                        // was already loaded, no request ran, so the code keeps its previous
                        // value, 0 on a fresh instance.
                        default:
                            break;
                    }
                }
                if (listener != null) {
                    listener.onResponse(responseCode, responseBody, HttpRequest.this);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Precedence is provider, then cache, then plain request.
                if (provider != null) {
                    result = provider.provide();
                } else if (useCache) {
                    if (cache == null) {
                        // Created lazily, keyed by the URL set at this point.
                        cache = new FileCachedData(url);
                    }
                    if (cache.isLoaded()) {
                        responseBody = cache.readContent();
                    } else {
                        String lastModified = cache.getLastModified();
                        // An empty stored value leaves ifModifiedSince as it was.
                        if (!TextUtils.isEmpty(lastModified)) {
                            ifModifiedSince = lastModified;
                        }
                        doRequest();
                    }
                } else {
                    doRequest();
                }
                return null;
            }
        };
        // Before API 11, execute already ran tasks in a pool. From API 11 on, execute runs them
        // one at a time, so the thread pool executor is named to let requests overlap.
        if (Build.VERSION.SDK_INT < 11) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return this;
    }

    /**
     * Takes a Type, so generic targets such as a TypeToken's list type work. Returns null for a
     * null body or when parsing throws.
     */
    public Object parseJson(Type classOfT) {
        Object result = null;
        buildGson();
        try {
            if (responseBody != null) {
                result = gson.fromJson(responseBody, classOfT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Rebuilt on every parse, so adapters added after earlier parses still take effect.
     */
    private void buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        if (typeAdapters != null) {
            for (TypeAdapterBinding typeAdapterBinding : typeAdapters) {
                gsonBuilder.registerTypeAdapter(typeAdapterBinding.type, typeAdapterBinding.deserializer);
            }
        }
        gson = gsonBuilder.create();
    }

    public void addTypeAdapter(TypeAdapterBinding typeAdapterBinding) {
        if (typeAdapters == null) {
            typeAdapters = new ArrayList<TypeAdapterBinding>();
        }
        typeAdapters.add(typeAdapterBinding);
    }

    public <T> T parseJson(Class<T> classOfT) {
        T result = null;
        buildGson();
        try {
            if (responseBody != null) {
                result = gson.fromJson(responseBody, classOfT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void update(Observable observable, Object data) {
        this.cancel();
    }

    /**
     * Parameters accumulate in insertion order, and a repeated key becomes a second pair instead
     * of replacing the first.
     */
    public HttpRequest addParam(String key, String value) {
        if (queryParams == null) {
            queryParams = new ArrayList<Pair<String, String>>();
        }
        queryParams.add(new Pair<String, String>(key, value));
        return this;
    }

    /**
     * All pairs are joined with ";" into one Cookie header in doRequest.
     */
    public HttpRequest addCookie(String key, String value) {
        if (cookies == null) {
            cookies = new ArrayList<Pair<String, String>>();
        }
        cookies.add(new Pair<String, String>(key, value));
        return this;
    }


    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest setPost(boolean post) {
        this.post = post;
        return this;
    }

    public HttpRequest setListener(RequestListener listener) {
        this.listener = listener;
        return this;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public HttpRequest setProvider(ResultProvider provider) {
        this.provider = provider;
        return this;
    }

    public HttpRequest setTimeout(int timeoutMillis) {
        timeout = timeoutMillis;
        return this;
    }

    /**
     * Blocks the calling thread; executeAsync calls it from doInBackground. Response fields are
     * cleared first so a failed attempt leaves no stale values.
     */
    public HttpRequest doRequest() {
        responseCode = 0;
        responseHeaders = null;
        responseBody = null;
        HttpURLConnection connection = null;
        try {
            // For GET, parameters are appended through HttpUtils.buildUrl. For POST, the URL is
            // used as given and the parameters go into the body.
            URL url = this.post ? new URL(this.url) : new URL(queryParams != null ? HttpUtils.buildUrl(this.url, queryParams) : this.url);
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            // Bypasses the connection's own response cache; caching here is done through
            // CachedData.
            connection.setUseCaches(false);
            connection.setConnectTimeout(this.timeout);
            connection.setReadTimeout(this.timeout);
            connection.setRequestMethod(this.post ? "POST" : "GET");

            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-agent", userAgent);
            }

            if (!TextUtils.isEmpty(referer)) {
                connection.setRequestProperty("Referer", referer);
            }

            if (cookies != null) {
                connection.setRequestProperty("Cookie", HttpUtils.join(cookies, ";"));
            }

            if (!TextUtils.isEmpty(ifModifiedSince)) {
                connection.setRequestProperty("If-Modified-Since", ifModifiedSince);
            }

            // Applied last, and setRequestProperty replaces an existing value, so these override
            // the User-agent, Referer, Cookie or If-Modified-Since set above.
            if (headers != null) {
                for (Pair<String, String> header : headers) {
                    connection.setRequestProperty(header.first, header.second);
                }
            }

            // A body is written only for POST with parameters or an explicit body, and an explicit
            // body wins over the encoded parameters.
            if (this.post && (this.queryParams != null || this.body != null)) {
                connection.setDoOutput(true);

                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                // The text is sent as UTF-8 bytes.
                out.write((body != null ? body : HttpUtils.encodeParams(this.queryParams)).getBytes("UTF-8"));
                out.flush();
                out.close();
            }
            // A failed status read leaves 0 but doesn't stop the header and body reads below.
            try {
                responseCode = connection.getResponseCode();
            } catch (UnknownHostException e) {
                // response code stays 0
            } catch (IOException e) {
                // response code stays 0
            }
            responseHeaders = connection.getHeaderFields();
            // HttpURLConnection throws here for error statuses such as 404, so the body stays null
            // while responseCode holds the status.
            inputStream = connection.getInputStream();
            responseBody = HttpUtils.readString(inputStream);
            responseBody = HttpUtils.normalizeResponse(responseBody);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return this;
    }

    public Object getResult() {
        return result;
    }

    /**
     * Called on the background thread instead of doing a network request.
     */
    public interface ResultProvider {
        Object provide();
    }

    /**
     * AsyncTask calls onStart before the background work and onResponse after it, both on the UI
     * thread.
     */
    public interface RequestListener {
        void onResponse(int ResponseCode, String responseBody, HttpRequest request);
        void onStart(HttpRequest request);
    }

    /**
     * Empties the lists but keeps them allocated; the URL, body and type adapters are untouched.
     */
    public void clearParams() {
        if (queryParams != null) {
            queryParams.clear();
        }
        if (headers != null) {
            headers.clear();
        }
        if (cookies != null) {
            cookies.clear();
        }

    }

    public void clearTypeAdapters() {
        if (typeAdapters != null) {
            typeAdapters.clear();
        }
    }
}
