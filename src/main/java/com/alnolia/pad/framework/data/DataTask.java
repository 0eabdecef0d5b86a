/*
 * Wraps one HttpRequest. Builder-style setters configure it, execute runs it asynchronously and
 * request runs it on the calling thread, and results come back through getResponse, getResult or
 * parseResponse. The wrapped request's start and response callbacks are forwarded to the current
 * listener, with this task in place of the request.
 */
package com.alnolia.pad.framework.data;

import java.lang.reflect.Type;

/**
 * The older twin of {@link HttpRequest} (the older tasks and the player's captions use it): a task
 * runs its background step if it has one, else it fetches its URL, and tells its listener on the
 * main thread. The work itself goes through {@link HttpRequest}.
 */
public class DataTask {

    /**
     * Its callbacks read listener when they fire, so a listener set after execute is still
     * reached, and after finish clears it nothing is.
     */
    private final HttpRequest httpRequest = new HttpRequest(new HttpRequest.RequestListener() {
        @Override
        public void onStart(HttpRequest request) {
            if (listener != null) {
                listener.onStart(DataTask.this);
            }
        }

        @Override
        public void onResponse(int responseCode, String responseBody, HttpRequest request) {
            // The HTTP status and body are passed through unchanged as onFinish's arguments.
            if (listener != null) {
                listener.onFinish(responseCode, responseBody, DataTask.this);
            }
        }
    });
    private DataTaskListener listener;

    public DataTask() {
    }

    /**
     * Same as the no-argument form followed by setListener.
     */
    public DataTask(DataTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Returns this, like the other setters, so a task can be built in one expression.
     */
    public DataTask setListener(DataTaskListener listener) {
        this.listener = listener;
        return this;
    }

    public DataTask setUrl(String url) {
        httpRequest.setUrl(url);
        return this;
    }

    /** The step runs in the background instead of a request; its value is the task's result. */
    public DataTask setDoInBackground(final DataTaskDoInBackground doInBackground) {
        httpRequest.setProvider(new HttpRequest.ResultProvider() {
            @Override
            public Object provide() {
                return doInBackground.doInBackground();
            }
        });
        return this;
    }

    public DataTask execute() {
        // Returns at once; results arrive through the listener.
        httpRequest.executeAsync();
        return this;
    }

    public DataTask addParam(String key, String value) {
        httpRequest.addParam(key, value);
        return this;
    }

    /** A value of the signed-in user, sent as a cookie. */
    public DataTask addUserParam(String key, String value) {
        httpRequest.addCookie(key, value);
        return this;
    }

    public void addTypeAdapter(TypeAdapterBinding typeAdapterBinding) {
        httpRequest.addTypeAdapter(typeAdapterBinding);
    }

    public void clearTypeAdapters() {
        httpRequest.clearTypeAdapters();
    }

    /** Ready for the next request: no parameters, cookies or type adapters are kept. */
    public void reset() {
        httpRequest.clearParams();
        httpRequest.clearTypeAdapters();
    }

    public void cancel() {
        httpRequest.cancel();
    }

    public boolean isCancelled() {
        return httpRequest.isCancelled();
    }

    /** Runs the request on the calling thread. */
    public DataTask request() {
        // Blocks until the request is done, after which getResponse and parseResponse can read its
        // result.
        httpRequest.doRequest();
        return this;
    }

    public String getResponse() {
        return httpRequest.getResponseBody();
    }

    public Object getResult() {
        return httpRequest.getResult();
    }

    /** The response read as JSON into the class, or null. */
    public <T> T parseResponse(Class<T> classOfT) {
        return httpRequest.parseJson(classOfT);
    }

    /** The response read as JSON into the type (a generic one too), or null. */
    @SuppressWarnings("unchecked")
    public <T> T parseResponse(Type type) {
        // The cast is unchecked: a T that does not match the type fails with ClassCastException
        // only where the caller uses the value.
        return (T) httpRequest.parseJson(type);
    }

    /** The task is done with: its listener hears no more of it. */
    public void finish() {
        // Only drops the listener; it does not call cancel.
        listener = null;
    }

    /**
     * Hears a task start and finish, on the main thread; a finished request gives its HTTP status
     * and body (null when nothing was read), a background step 0 and null.
     */
    public interface DataTaskListener {

        void onStart(DataTask task);

        void onFinish(int statusCode, String response, DataTask task);
    }

    /** The work of a task that runs in the background; its value is the task's result. */
    public interface DataTaskDoInBackground {

        Object doInBackground();
    }
}
