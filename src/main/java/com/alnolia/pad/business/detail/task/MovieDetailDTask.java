/*
 * Fetches a movie's detail and posts either the parsed MoviePo or the movie error code on the
 * default EventBus, posting nothing once cancelled. loadDetail stores the ids and sets the url,
 * and the task listens to itself.
 */
package com.alnolia.pad.business.detail.task;

import com.alnolia.pad.business.detail.util.DetailErrorCode;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.DataTask.DataTaskListener;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

import de.greenrobot.event.EventBus;

public class MovieDetailDTask extends DataTask implements DataTask.DataTaskListener {

    private int movieId;
    private int channelId;
    private int vipFlag;

    public MovieDetailDTask() {
        setListener(this);
    }

    @Override
    public void onStart(DataTask task) {
    }

    @Override
    public void onFinish(int errorCode, String message, DataTask task) {
        if (!isCancelled()) {
            MoviePo moviePo = parseResponse(MoviePo.class);
            if (null != moviePo) {
                EventBus.getDefault().post(moviePo);
            } else {
                EventBus.getDefault().post(DetailErrorCode.ERROR_CODE_MOVIE);
            }
        }
    }

    public void loadDetail(int movieId, int channelId, int vipFlag) {
        this.movieId = movieId;
        this.channelId = channelId;
        this.vipFlag = vipFlag;

        // This url helper takes channelId before movieId, and vipFlag above zero picks its vip
        // form.
        String url = MoviePo.getDetailUrlFromId(channelId, movieId, vipFlag > 0 ? true : false);
        setUrl(url);
    }
}
