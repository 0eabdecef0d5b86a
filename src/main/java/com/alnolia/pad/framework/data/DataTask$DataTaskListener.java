package com.alnolia.pad.framework.data;

/**
 * Hears a {@link DataTask} start and finish, on the main thread; a finished request gives its
 * HTTP status and body (null when nothing was read), a background step 0 and null.
 */
public interface DataTask$DataTaskListener {

    void onStart(DataTask task);

    void onFinish(int statusCode, String response, DataTask task);
}
