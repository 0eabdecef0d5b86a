/*
 * Loads a movie's detail by numeric id and passes the parsed MoviePo to a DetailCallback. A single
 * instance, created on first use, holds the callback set by the most recent loadDetail. Each call
 * builds a DetailRequest, which sets its URL and registers a DisplayLevelPo type adapter in
 * onStart. It then parses the response and reports either onLoaded or onFailed.
 */
package com.alnolia.pad.business.hot;

import android.os.Build;

import com.alnolia.pad.business.detail.po.DisplayLevelPo;
import com.alnolia.pad.business.detail.po.DisplayLevelTypeAdapter;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.TypeAdapterBinding;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.support.network.DeviceUtils;

import java.util.Locale;

public class MovieDetailLoader {

    private static MovieDetailLoader instance;
    /**
     * Only one callback is kept. A later loadDetail replaces it, so a response to an earlier
     * request is delivered to the newer callback.
     */
    private DetailCallback callback;

    private MovieDetailLoader() {
    }

    public static MovieDetailLoader getInstance() {

        if (instance == null) {
            instance = new MovieDetailLoader();
        }

        return instance;
    }

    public void loadDetail(int movieId, DetailCallback callback) {

        this.callback = callback;
        DetailRequest request = new DetailRequest(movieId);
        request.executeAsync();
    }

    public static String buildDetailUrl(int movieId) {

        // For movieId 42 the query has movieid=42, with the OS release and app version filled in.
        // Locale.US keeps the number in ASCII digits.
        return String
                .format(Locale.US, "http://api.video-service.example/api.php?movieid=%d&type=video&mod=detail&os=apad&osver=%s&productver=%s", movieId,
                        Build.VERSION.RELEASE, DeviceUtils.getAppVersion());
    }

    private class DetailRequest extends HttpRequest implements HttpRequest.RequestListener {

        int movieId;

        public DetailRequest(int movieId) {

            this.movieId = movieId;
            setListener(this);
        }

        @Override
        public void onStart(HttpRequest request) {

            // The type adapter must be registered before parseJson runs in onResponse, so
            // DisplayLevelPo fields are read with DisplayLevelTypeAdapter.
            request.addTypeAdapter(new TypeAdapterBinding(DisplayLevelPo.class, new DisplayLevelTypeAdapter()));

            request.setUrl(buildDetailUrl(movieId));
        }

        @Override
        public void onResponse(int statusCode, String bodyAsString, HttpRequest request) {

            // A cancelled request calls neither onLoaded nor onFailed.
            if (!isCancelled()) {
                MoviePo result = parseJson(MoviePo.class);
                // A null parse result is reported through onFailed.
                if (result != null && callback != null) {
                    callback.onLoaded(result);
                } else if (callback != null) {
                    callback.onFailed();
                }
            }
        }
    }

    public interface DetailCallback {

        void onLoaded(MoviePo movie);

        void onFailed();
    }
}
