/*
 * Starts playback for a list item: it fetches the recommendation data for the movie, turns it into
 * an EpisodeListPo and either opens the player or shows a toast. One lazily created instance is
 * shared, and its loader and progressDialog fields carry state between calls, so play cancels any
 * request still pending before starting its own. The progress dialog appears in onStart and is
 * cancelled on response, and a user cancelling the dialog cancels the request through
 * cancelListener.
 */
package com.alnolia.pad.business.channel.playback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.alnolia.logging.Logger;
import com.alnolia.pad.business.detail.po.DisplayLevelPo;
import com.alnolia.pad.business.detail.po.DisplayLevelTypeAdapter;
import com.alnolia.pad.business.detail.po.RecommendEvent;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.TypeAdapterBinding;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.support.network.ToastUtil;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.helper.PlayerLauncher;

/**
 * 列表页点击事件处理类, 包括启播, 加载本集
 */
public class PlaybackLauncher {
    
    private static final Logger logger = Logger.getLogger(PlaybackLauncher.class);

    private static PlaybackLauncher instance = null;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static PlaybackLauncher getInstance() {
        if (instance == null) {
            instance = new PlaybackLauncher();
        }
        return instance;
    }

    private PlaybackLauncher() {
    }

    private HttpRequest loader;
    private ProgressDialog progressDialog;

    /**
     * The dialog is cancelable, so when the user dismisses it this listener cancels and clears the
     * pending request.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        
        @Override
        public void onCancel(DialogInterface arg0) {
            logger.debug("cancel dialog.");
            cancelLoading();
        }
    };

    public void play(final Activity activity, final MoviePo moviePo) {
        // Dropping the previous request first means loader only ever refers to the latest play
        // call.
        cancelLoading();

        loader = new HttpRequest();
        loader.setListener(new HttpRequest.RequestListener() {

            @Override
            public void onStart(HttpRequest request) {
                showProgress(activity);
                String url = MoviePo.getMovieRecommendUrl(moviePo.id, moviePo.type);
                // The adapter is registered before the URL is set and the body parsed, so
                // DisplayLevelPo values in the response go through DisplayLevelTypeAdapter.
                request.addTypeAdapter(new TypeAdapterBinding(DisplayLevelPo.class, new DisplayLevelTypeAdapter()));
                request.setUrl(url);
            }

            @Override
            public void onResponse(int statusCode, String responseBody, HttpRequest request) {
                // The dialog is hidden before parsing so it disappears whatever the outcome.
                hideProgress();
                RecommendEvent recommendeEvent = request.parseJson(RecommendEvent.class);

                // 将推荐数据转成播放页面使用的剧集列表
                EpisodeListPo episodeListPo = null;
                if (recommendeEvent != null) {
                    episodeListPo = PoConverter.toEpisodeListFromEvent(recommendeEvent, moviePo.type);
                }
                
                // The poster comes from the list item, since the conversion leaves it unset.
                if (episodeListPo != null && moviePo != null) {
                    episodeListPo.posterUrl = moviePo.getPosterUrl();
                }

                // Three outcomes: a playable list opens the player, a parsed but unplayable one
                // shows "无法播放此视频", and a missing or unparsable response shows the network error
                // string.
                if (episodeListPo != null) {
                    if (episodeListPo.isSupportPlay()) {
                        startPlayback(activity, moviePo, episodeListPo);
                    } else {
                        ToastUtil.show(activity, "无法播放此视频", Toast.LENGTH_LONG);
                    }
                } else {
                    ToastUtil.show(activity, activity.getString(R.string.tips_play_error_with_network_error),
                            Toast.LENGTH_LONG);
                }
            }

        });

        loader.executeAsync();
    }

    private void cancelLoading() {
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }

    private void startPlayback(Activity activity, MoviePo moviePo, EpisodeListPo episodeList) {
        if (moviePo != null && episodeList != null) {
            PlayerLauncher.playMovie(activity, moviePo, episodeList, null, 0, 0);
        }
    }

    private void showProgress(Context recommendDetailsActivity) {
        // The dialog is created with the context of the first call after it was cleared and reused
        // until hideProgress sets it back to null.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(recommendDetailsActivity);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(recommendDetailsActivity.getResources().getString(R.string.loading));
            progressDialog.setOnCancelListener(cancelListener);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            // Dialog.cancel, unlike dismiss, also notifies cancelListener, so hiding the dialog
            // also cancels and clears loader.
            progressDialog.cancel();
            progressDialog = null;
        }
    }

}
