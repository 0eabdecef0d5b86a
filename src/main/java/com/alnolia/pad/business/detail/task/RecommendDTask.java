/*
 * Requests recommendations for a movie within a category and posts the parsed RecommendEvent on
 * the default EventBus. The url is built in onStart from the values stored by loadRecommend, so
 * loadRecommend must come first. A failed parse or a cancelled task posts nothing.
 */
package com.alnolia.pad.business.detail.task;

import com.alnolia.pad.business.detail.po.RecommendEvent;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.DataTask.DataTaskListener;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

import de.greenrobot.event.EventBus;

public class RecommendDTask extends DataTask implements DataTask.DataTaskListener {

    private int movieId;
    private int categoryId;

    public RecommendDTask() {
        setListener(this);
    }

    /**
     * Only stores the ids; the url is set later in onStart.
     */
    public void loadRecommend(int categoryId, int movieId) {
        this.movieId = movieId;
        this.categoryId = categoryId;
    }

    @Override
    public void onStart(DataTask task) {
        String url = MoviePo.getMovieRecommendUrl(categoryId,
                movieId);
        setUrl(url);
    }

    @Override
    public void onFinish(int errorCode, String message, DataTask task) {
        if (!isCancelled()) {
            RecommendEvent recommendEvent = parseResponse(RecommendEvent.class);
            if (null != recommendEvent) {
                EventBus.getDefault().post(recommendEvent);
            }
        }
    }
}
