/*
 * Fetches recommendation data for a movie and passes the result to the player, showing a
 * cancelable progress dialog while the request runs. One shared instance holds the current
 * DataTask and dialog. startLoading cancels any request in flight before starting another. The
 * task listener sets up the request in onStart; in onFinish it parses a RecommendEvent, converts
 * it with ShortVideoUtil, and either launches the player or shows a toast. Cancelling the dialog
 * cancels the current request.
 */
package com.alnolia.pad.business.channel.shortvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.alnolia.logging.Logger;
import com.cyvolio.kankan.pad.R;
import com.alnolia.pad.business.detail.po.DisplayLevelPo;
import com.alnolia.pad.business.detail.po.DisplayLevelTypeAdapter;
import com.alnolia.pad.business.detail.po.RecommendEvent;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.DataTask.DataTaskListener;
import com.alnolia.pad.framework.data.TypeAdapterBinding;
import com.alnolia.pad.framework.data.commonpo.EpisodeListPo;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.alnolia.pad.support.network.ToastUtil;
import com.cyvolio.player.helper.PlayerLauncher;

public class ShortVideoTask {
    static final Logger LOG = Logger.getLogger(ShortVideoTask.class);
    /**
     * Created lazily by getInstance; because the instance is shared, dataTask and progressDialog
     * are shared by every screen that uses this class.
     */
    private static ShortVideoTask instance = null;
    private DataTask dataTask;
    private ProgressDialog progressDialog;
    /**
     * Clears the dialog reference before cancelTask, so the next showProgress builds a new dialog
     * instead of reusing the cancelled one.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            LOG.debug("cancel dialog.");
            progressDialog = null;
            cancelTask();
        }
    };

    public static synchronized ShortVideoTask getInstance() {
        if (instance == null) {
            instance = new ShortVideoTask();
        }
        return instance;
    }

    private ShortVideoTask() {

    }

    public void startLoading(final Activity activity, final MoviePo moviePo) {
        // Only one request is kept: any previous task is cancelled and dropped before the new one
        // replaces dataTask.
        cancelTask();
        dataTask = new DataTask();
        dataTask.setListener(new DataTask.DataTaskListener() {

            @Override
            public void onStart(DataTask pOwner) {
                showProgress(activity);
                String url = MoviePo.getMovieRecommendUrl(moviePo.id, moviePo.type);
                // Binds DisplayLevelTypeAdapter to DisplayLevelPo for this task's parsing before
                // the URL it will fetch is set.
                pOwner.addTypeAdapter(new TypeAdapterBinding(DisplayLevelPo.class, new DisplayLevelTypeAdapter()));

                pOwner.setUrl(url);
            }

            @Override
            public void onFinish(int pCode, String pMessage, DataTask pOwner) {
                dismissProgress();
                // A null event falls through to the network error toast below; a converted list
                // that cannot be played gets a fixed message instead.
                RecommendEvent event = pOwner.parseResponse(RecommendEvent.class);
                EpisodeListPo episodePo = null;
                if (event != null) {
                    episodePo = ShortVideoUtil.convertRecommendEvent(event, moviePo.type);
                }

                if (episodePo != null && moviePo != null) {
                    // Gives the episode list the movie's poster, which the recommendation response
                    // does not fill in.
                    episodePo.posterUrl = moviePo.getPosterUrl();
                }

                if (episodePo != null) {
                    if (episodePo.isSupportPlay()) {
                        launchPlayer(activity, moviePo, episodePo);

                    } else {
                        ToastUtil.show(activity, "无法播放此视频", Toast.LENGTH_LONG);
                    }

                } else {
                    ToastUtil.show(activity, activity.getString(R.string.tips_play_error_with_network_error), Toast.LENGTH_LONG);
                }
            }

        });
        dataTask.execute();
    }

    /**
     * Does nothing when no task is held; clearing the reference after cancel keeps a later call
     * from cancelling the same task again.
     */
    final void cancelTask() {
        if (dataTask != null) {
            dataTask.cancel();
            dataTask = null;
        }
    }

    final void launchPlayer(Activity activity, MoviePo moviePo, EpisodeListPo episodePo) {
        // 启动播放器
        if (moviePo != null && episodePo != null) {
            PlayerLauncher.playMovie(activity, moviePo, episodePo, null, 0, 0);
        }
    }

    /**
     * The dialog is built once with the first context passed in and reused until it is cancelled
     * or dismissProgress clears it.
     */
    final void showProgress(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(context.getResources().getString(R.string.loading));
            progressDialog.setOnCancelListener(cancelListener);
        }
        progressDialog.show();
    }

    /**
     * cancel() rather than dismiss() also fires cancelListener, which clears the reference as well
     * and calls cancelTask.
     */
    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

}
