/*
 * Fetches a title's detail, episode list and recommendations, then starts the player once they
 * have arrived. It also offers a one-request path for short videos. startLoading registers for
 * EventBus events, starts DataWaitThread and sends the detail request. The MoviePo event then
 * triggers the episode-list and recommendation requests, and their events store results in static
 * fields and signal conditions on a shared lock. DataWaitThread waits for both results,
 * unregisters from the bus and posts to PlayHandler, which launches playback from the static
 * fields. playShortVideo instead sends one HttpRequest behind a cancellable progress dialog and
 * launches the episode player from its response.
 */
package com.alnolia.pad.mipush;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.alnolia.pad.business.channel.playback.PoConverter;
import com.alnolia.pad.business.detail.DetailViewPagerFragment;
import com.alnolia.pad.business.detail.po.DisplayLevelPo;
import com.alnolia.pad.business.detail.po.DisplayLevelTypeAdapter;
import com.alnolia.pad.business.detail.po.RecommendEvent;
import com.alnolia.pad.business.detail.request.EpisodeListRequest;
import com.alnolia.pad.business.detail.request.MovieDetailRequest;
import com.alnolia.pad.business.detail.request.RecommendRequest;
import com.alnolia.pad.business.detail.util.DetailErrorCode;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.TypeAdapterBinding;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.support.network.ToastUtil;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.helper.PlayerLauncher;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DetailPlayer {

    private HttpRequest dataLoader;
    private ProgressDialog progressDialog;

    /**
     * Runs whenever the progress dialog is cancelled, whether by the user or by hideLoading. It
     * cancels and drops the short-video request, so dataLoader is also cleared after a normal
     * response, because onResponse calls hideLoading.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (dataLoader != null) {
                dataLoader.cancel();
                dataLoader = null;
            }
        }
    };

    private int movieId = 0;
    private int videoType = 0;
    private int episodeIndex = 0;
    /**
     * Set when startLoading sends the detail request and cleared by the first MoviePo or
     * DetailErrorCode event, so only the first detail result is acted on.
     */
    private boolean waitingForMovie;
    /**
     * Set by an error event so that DataWaitThread stops waiting for an episode list and exits
     * without playing.
     */
    private boolean loadFailed;
    
    /**
     * Static so that PlayHandler, a static nested class, can read them when it launches playback.
     * The constructor resets them so a new instance never starts from the previous instance's
     * results.
     */
    private static int sourceType = 0;
    private static MoviePo movie = null;
    private static EpisodeListPo episodeList = null;
    private static List<MoviePo> recommendList = null;
    /**
     * Guards the handoff of episodeList and recommendList between the EventBus callbacks and
     * DataWaitThread; each condition is signalled by one callback and awaited by that thread.
     */
    private ReentrantLock lock;
    private Condition episodeReady;
    private Condition recommendReady;
    private static Context appContext;
    private PlayHandler playHandler;
    

    /**
     * The context is stored statically because PlayHandler and the short-video listener both use
     * it without an instance reference.
     */
    public DetailPlayer(Context context) {
        DetailPlayer.sourceType = 0;
        DetailPlayer.movie = null;
        DetailPlayer.episodeList = null;
        DetailPlayer.recommendList = null;
        waitingForMovie = false;
        DetailPlayer.appContext = context;
        lock = new ReentrantLock();
        episodeReady = lock.newCondition();
        recommendReady = lock.newCondition();
        // A Handler built with no Looper argument binds to the constructing thread's looper, so
        // the instance must be created on a looper thread for the playback message to be handled.
        playHandler = new PlayHandler();
    }

    public void startLoading(int movieId, int videoType, int episodeIndex,
            int sourceType) {
        
        // Registration comes before the request so that no result event can arrive unseen. The
        // wait thread can start before the fields are set because it only blocks on the lock.
        EventBus.getDefault().register(this);
        new DataWaitThread().start();

        waitingForMovie = true;
        this.movieId = movieId;
        this.videoType = videoType;
        this.episodeIndex = episodeIndex;
        DetailPlayer.sourceType = sourceType;

        MovieDetailRequest detailReq = new MovieDetailRequest();
        detailReq.load(this.movieId, this.videoType, this.episodeIndex);
        detailReq.executeAsync();
    }

    // EVENT BUS通知的方法
    public void onEvent(MoviePo movie) {
        // Guards against a second MoviePo event: only the first starts the follow-up requests, and
        // an error event that arrives first also clears the flag.
        if (waitingForMovie) {
            waitingForMovie = false;
            DetailPlayer.movie = movie;
            this.loadMovie();
            this.loadEpisodeList();
        }
    }

    private void loadMovie() {

        EpisodeListRequest episodeListRequest = new EpisodeListRequest();

        episodeListRequest.load(movieId, videoType, episodeIndex);
        episodeListRequest.executeAsync();
    }

    // EVENT BUS通知的方法
    public void onEvent(EpisodeListPo episodeList) {
        // Publishing under the same lock the wait thread holds while checking episodeList means
        // the signal cannot fall between that check and its await.
        lock.lock();
        try {
            DetailPlayer.episodeList = episodeList;
            episodeReady.signal();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    private void loadEpisodeList() {

        RecommendRequest recommendRequest = new RecommendRequest();
        recommendRequest.setParams(movieId, videoType);
        recommendRequest.executeAsync();
    }

    // EVENT BUS通知的方法
    public void onEvent(RecommendEvent event) {
        lock.lock();
        try {

            // If pickRecommendations throws, the exception is printed and no signal is sent, so
            // recommendList stays as it was.
            recommendList = DetailViewPagerFragment.pickRecommendations(event);
            recommendReady.signal();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    // EVENT BUS通知的方法
    public void onEvent(DetailErrorCode error) {
        // Signalling episodeReady wakes the wait thread, which finds episodeList still null,
        // unregisters from the bus and returns without posting a play message.
        lock.lock();
        try {
            loadFailed = true;
            episodeReady.signal();
        } finally {
            lock.unlock();
        }

        if (waitingForMovie) {
            waitingForMovie = false;

            if (error == DetailErrorCode.ERROR_CODE_AUTHORITY) {

            } else if (error == DetailErrorCode.ERROR_CODE_MOVIE) {

            } else if (error == DetailErrorCode.ERROR_CODE_EPISODE) {

            }
        }
    }

    /**
     * The dialog is created once and reused until hideLoading drops it, so a repeated show doesn't
     * stack dialogs.
     */
    private void showLoading(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(context.getResources().getString(
                    R.string.loading));

            progressDialog.setOnCancelListener(cancelListener);
        }
        progressDialog.show();
    }

    private void hideLoading() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * The fields are overwritten so that the listener below reads this call's id and type, and
     * episodeIndex is always reset to 0 on this path.
     */
    public void playShortVideo(int mvid, int type, int sourceType, final String title) {

        movieId = mvid;
        videoType = type;
        episodeIndex = 0;
        DetailPlayer.sourceType = sourceType;

        dataLoader = new HttpRequest();

        dataLoader.setListener(new HttpRequest.RequestListener() {

            @Override
            public void onStart(HttpRequest request) {
                // onStart runs before the request is sent. It shows the dialog and sets the
                // recommendation URL along with a type adapter so that DisplayLevelPo values in
                // the JSON can be parsed.
                showLoading(appContext);
                String url = MoviePo.getMovieRecommendUrl(movieId, videoType);
                request.addTypeAdapter(new TypeAdapterBinding(
                        DisplayLevelPo.class, new DisplayLevelTypeAdapter()));
                request.setUrl(url);
            }

            @Override
            public void onResponse(int status, String result,
                    HttpRequest request) {
                hideLoading();

                // The response is parsed as a RecommendEvent and converted to an episode list. A
                // null event or a failed conversion leaves episodeList null, which leads to the
                // network-error toast below.
                RecommendEvent event = request
                        .parseJson(RecommendEvent.class);
                EpisodeListPo episodeList = null;
                if (event != null) {
                    episodeList = PoConverter.toEpisodeListFromEvent(event,
                            videoType);
                }
                if (episodeList != null) {
                    // The poster URL is cleared before the list is handed to the player.
                    episodeList.posterUrl = "";
                }
                if (episodeList != null) {
                    // A list that doesn't support playback gets a toast instead of a launch.
                    if (episodeList.isSupportPlay()) {
                        
                        PlayerLauncher.playKankanEpisodes(appContext,
                                episodeList, null, String.valueOf(movieId), "",
                                title, videoType, 0, false, DetailPlayer.sourceType, 0,
                                null, false);

                    } else {
                        ToastUtil.show(appContext, "无法播放此视频", 1);
                    }
                } else {
                    ToastUtil
                            .show(appContext, appContext.getString(
                                            R.string.tips_play_error_with_network_error),
                                    1);
                }
            }
        });

        dataLoader.executeAsync();
    }
    
    /**
     * Being static, the handler holds no reference to a DetailPlayer and reads only the static
     * fields.
     */
    private static class PlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // sent by DataWaitThread once all detail data has arrived
            case 4113:
                // Launches with whatever the static fields hold when the message is handled, which
                // DataWaitThread has filled before posting.
                PlayerLauncher.playMovie(appContext, movie, episodeList, recommendList, sourceType, 0);
                break;
            }
        }
    }
    
    // Waits for the episode list and the recommendations, then starts playback on the handler's thread
    class DataWaitThread extends Thread {
        @Override
        public void run() {

            // The first phase waits for the episode list or a load failure. If either has already
            // happened, no await is made.
            DetailPlayer.this.lock.lock();
            try {
                if (DetailPlayer.episodeList == null && !DetailPlayer.this.loadFailed) {
                    DetailPlayer.this.episodeReady.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                DetailPlayer.this.lock.unlock();
            	// Unregisters here only when no episode list arrived, because otherwise the second
            	// phase still needs the recommendation event.
            	if (DetailPlayer.episodeList == null)
            		EventBus.getDefault().unregister(DetailPlayer.this);
            }
            // With no episode list there is nothing to play, so the thread ends here.
            if (DetailPlayer.episodeList == null) {
                return;
            }
            DetailPlayer.this.lock.lock();
            try {
                // The second phase waits for recommendations under the same lock;
                // onEvent(RecommendEvent) publishes and signals while holding it.
                if (DetailPlayer.recommendList == null) {
                    DetailPlayer.this.recommendReady.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                DetailPlayer.this.lock.unlock();
                // After the second phase the instance always stops receiving bus events, whether
                // or not the wait was interrupted.
                EventBus.getDefault().unregister(DetailPlayer.this);
            }
            // Posting to playHandler moves the launch off this background thread onto the
            // handler's looper thread.
            DetailPlayer.this.playHandler
                    .obtainMessage(4113)
                    .sendToTarget();
        }

    }
}
