/*
 * Starts a download of the current episode and watches its task on the main thread. A watcher
 * runnable looks up the part's task each second and reports to the listener until no task exists
 * or the task reaches state 3. setEpisodeList and download both restart the watcher, which reads
 * the current episode list on every run.
 */
package com.cyvolio.player.widget.rightmenu.helper;

import android.os.Handler;
import android.os.Looper;

import com.alnolia.mediaserver.download.TaskInfo;
import com.alnolia.pad.business.download.manager.DownloadTaskManager;
import com.alnolia.pad.business.download.manager.DownloadVideoInfoPo;
import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.data.Episode;
import com.cyvolio.player.data.EpisodeCursor;
import com.cyvolio.player.data.EpisodeList2;

/**
 * 下载: downloads the episode that plays at its quality, and reports its task's progress each
 * second until it is done.
 */
public class DownloadHelper {

    public interface DownloadListener {
        /** status as a task's state (0 waiting, 1 running, 2 paused, 4 failed), progress in percent */
        void onProgress(int status, double progress);

        void onIdle();

        void onDownloaded();
    }

    /**
     * Uses the main looper, so the listener is called on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadListener listener;
    private EpisodeList2 episodeList;

    private final Runnable watcher = new Runnable() {
        @Override
        public void run() {
            // Without a list or a listener the loop stops and is not rescheduled.
            if (episodeList == null || listener == null) {
                return;
            }
            TaskInfo task = taskOf(episodeList.getCursor());
            if (task == null) {
                listener.onIdle();
            } else if (task.state == 3) {
                listener.onDownloaded();
            } else {
                // The percent is computed from bytes: 50 MB of 200 MB gives 25.0, and a size of 0
                // gives 0 instead of dividing by zero. Only this branch reposts, once a second.
                listener.onProgress(task.state, task.fileSize > 0 ? task.downloadedSize * 100.0 / task.fileSize : 0);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setEpisodeList(EpisodeList2 list) {
        episodeList = list;
        // Removing first keeps one watcher loop running.
        handler.removeCallbacks(watcher);
        handler.post(watcher);
    }

    public boolean isDownloadable(EpisodeList2 list) {
        return list.getVideoModule() == VideoModule.KANKAN && list.getEpisodeList().mEpisodeListDownloadable;
    }

    public boolean hasDownloadTask(EpisodeCursor cursor) {
        return taskOf(cursor) != null;
    }

    public void download(EpisodeCursor cursor) {
        // Creates a task only when the part has none and the cursor has a URL part. Both ids must
        // be decimal ints, otherwise parseInt throws NumberFormatException.
        if (!hasDownloadTask(cursor) && cursor.getUrlPart() != null) {
            Episode.Part part = cursor.getPart();
            DownloadTaskManager.getInstance().createDownloadTasks(DownloadVideoInfoPo.instanceForKankanPlayer(
                    Integer.parseInt(part.mSubMovieId), part.mMovieTitle, part.mPosterUrl, part.mPartIndex,
                    Integer.parseInt(part.mMovieId), part.mScreenShot, cursor.getEpisodeIndex(),
                    cursor.getEpisodeListTitle(), cursor.getEpisodeTitle(),
                    cursor.getCurrentQuality().getQualityId(), cursor.getUrl()), true);
        }
        // The watcher restarts even when no task was made, so the listener hears the current
        // state.
        handler.removeCallbacks(watcher);
        handler.post(watcher);
    }

    /** The task of the part, which a download stores under the part's id. */
    private static TaskInfo taskOf(EpisodeCursor cursor) {
        // Looked up by mMovieId, the same id that is passed as an int when the task is created.
        return DownloadTaskManager.getInstance().findTaskInfo(cursor.getPart().mMovieId);
    }
}
