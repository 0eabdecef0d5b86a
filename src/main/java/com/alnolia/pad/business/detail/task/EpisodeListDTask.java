/*
 * Fetches a movie's episode list and posts the outcome on the default EventBus. On success it
 * posts the parsed EpisodeListPo; when parsing yields null it posts the episode error code. The
 * task is its own listener, and loadEpisodes only stores the ids and sets the url. Nothing is
 * posted once the task is cancelled.
 */
package com.alnolia.pad.business.detail.task;

import com.alnolia.pad.business.detail.util.DetailErrorCode;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.DataTask.DataTaskListener;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

import de.greenrobot.event.EventBus;

public class EpisodeListDTask extends DataTask implements DataTask.DataTaskListener {

    private int movieId;
    private int channelId;
    private int vipFlag;

    public EpisodeListDTask() {
        setListener(this);
    }

    public void loadEpisodes(int movieId, int channelId, int vipFlag) {
        this.movieId = movieId;
        this.channelId = channelId;
        this.vipFlag = vipFlag;

        // Any vipFlag above zero selects the vip form of the url; zero or negative does not.
        String url = MoviePo.getEpisodesUrlFromId(movieId, channelId, vipFlag > 0 ? true : false);
        setUrl(url);
    }

    @Override
    public void onStart(DataTask task) {

    }

    @Override
    public void onFinish(int errorCode, String message, DataTask task) {
        // errorCode is not consulted: success depends only on parseResponse returning an object.
        if (!isCancelled()) {
            EpisodeListPo episodeListPo = parseResponse(EpisodeListPo.class);
            if (null != episodeListPo) {
                EventBus.getDefault().post(episodeListPo);
            } else {
                EventBus.getDefault().post(DetailErrorCode.ERROR_CODE_EPISODE);
            }
        }
    }
}
