package com.alnolia.pad.framework.data;

/**
 * The older form of a request (the callers of the player's captions use it): a task runs its
 * background step if it has one, else it fetches its URL, and tells its listener on the main
 * thread. The work itself goes through {@link HttpRequest}.
 */
public class DataTask {

    private final HttpRequest request = new HttpRequest(new HttpRequest.RequestListener() {
        @Override
        public void onStart(HttpRequest request) {
            if (listener != null) {
                listener.onStart(DataTask.this);
            }
        }

        @Override
        public void onResponse(int responseCode, String responseBody, HttpRequest request) {
            if (listener != null) {
                listener.onFinish(responseCode, responseBody, DataTask.this);
            }
        }
    });
    private DataTask$DataTaskListener listener;

    public DataTask() {
    }

    public DataTask(DataTask$DataTaskListener listener) {
        this.listener = listener;
    }

    public DataTask setUrl(String url) {
        request.setUrl(url);
        return this;
    }

    /** The step runs in the background instead of a request; its value is the task's result. */
    public DataTask setDoInBackground(final DataTask$DataTaskDoInBackground doInBackground) {
        request.setProvider(new HttpRequest.ResultProvider() {
            @Override
            public Object provide() {
                return doInBackground.doInBackground();
            }
        });
        return this;
    }

    public DataTask execute() {
        request.executeAsync();
        return this;
    }

    public Object getResult() {
        return request.getResult();
    }

    /** The response read as JSON into the class, or null. */
    public <T> T parseResponse(Class<T> classOfT) {
        return request.parseJson(classOfT);
    }

    /** The task is done with: its listener hears no more of it. */
    public void finish() {
        listener = null;
    }
}
