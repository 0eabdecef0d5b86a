/*
 * Loads one movie's detail record over the network and hands it to a caller-supplied callback. The
 * shared manager stores the callback and then starts a task, which copies that callback when it is
 * built. When the task starts, it registers a display-level adapter and sets the request URL. When
 * it finishes and was not cancelled, it parses the response into a MoviePo, passes a non-null
 * result on, and then signals completion.
 */
package com.alnolia.pad.business.hot;

import android.os.Build;

import com.alnolia.pad.business.detail.po.DisplayLevelPo;
import com.alnolia.pad.business.detail.po.DisplayLevelTypeAdapter;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.DataTask.DataTaskListener;
import com.alnolia.pad.framework.data.TypeAdapterBinding;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.support.network.DeviceUtils;

import java.util.Locale;

/**
 * 热门电影数据处理控制层
 *
 */
public class HotVideoDataManager {

    OnLoadMovieCallback callback;
    private static HotVideoDataManager instance;

    private HotVideoDataManager() {
    }

    public static HotVideoDataManager getInstance() {
        if (instance == null) {
            instance = new HotVideoDataManager();
        }
        return instance;
    }

    /**
     * load movie by movie id
     */
    public void loadMovie(final int movieId, OnLoadMovieCallback callback) {
        // Each task keeps the callback passed with its own call, so a task still running from an
        // earlier call reports to that earlier callback.
        this.callback = callback;
        // The callback field must be set before this constructor runs, since the task reads it
        // there.
        new LoadHotVideoDetailTask(this, movieId).execute();
    }


    /**
     * builds the detail request url for a movie
     */
    public static String buildDetailUrl(int movieId) {
        // Locale.US keeps %d in ASCII digits whatever the device locale, so movieId 42 always
        // becomes movieid=42.
        return String.format(Locale.US,
                "http://api.video.example/api.php?movieid=%d&type=video&mod=detail&os=apad&osver=%s&productver=%s",
                movieId, Build.VERSION.RELEASE, DeviceUtils.getAppVersion());
    }


    /**
     * load movie detail
     */
    class LoadHotVideoDetailTask extends DataTask implements DataTaskListener {

        final HotVideoDataManager manager;
        final OnLoadMovieCallback callback;
        int movieId;

        public LoadHotVideoDetailTask(HotVideoDataManager manager, int movieId) {
            this.manager = manager;
            this.callback = manager.callback;
            this.movieId = movieId;
            // The task is its own listener, so DataTask calls back into onStart and onFinish
            // below.
            this.setListener(this);
        }

        @Override
        public void onStart(DataTask dataTask) {
            dataTask.addTypeAdapter(new TypeAdapterBinding(DisplayLevelPo.class, new DisplayLevelTypeAdapter()));
            dataTask.setUrl(buildDetailUrl(movieId));
        }

        @Override
        public void onFinish(int errorCode, String errorMsg, DataTask dataTask) {
            // A cancelled task reports nothing, not even onLoadFinished.
            if (!isCancelled()) {
                MoviePo moviePo = parseResponse(MoviePo.class);
                if (moviePo != null) {
                    if (callback != null) {
                        callback.onMovieLoaded(moviePo);
                    }
                }
                // This runs even when parsing gave no movie, so it marks the end of every
                // non-cancelled load.
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }

        }
    }


    public interface OnLoadMovieCallback {

        public void onMovieLoaded(MoviePo moviePo);

        public void onLoadFinished();
    }

}
