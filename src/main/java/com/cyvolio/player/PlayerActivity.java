/*
 * Plays the playlist that PlayerDataManager prepared. playCurrent takes the cursor's current part
 * and picks its quality, then either plays its URL or, when the URL is still unknown, has resolve
 * fetch it and call playCurrent again. A starting position above 0 is seeked to; 0 lets
 * restoreRecord find where the video was left. saveRecord writes that place on completion, on
 * switching and on pause. Completion moves on through playNext, the controls through switchEpisode
 * or a quality change, and progressUpdater redraws the seek bar every second. All of these share
 * the playlist cursor, so a record is saved before the cursor moves.
 */
package com.cyvolio.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnolia.mediaserver.MediaServerProxy;
import com.alnolia.pad.business.detail.DetailFragment;
import com.alnolia.pad.business.local.po.LocalPlayRecordPo;
import com.alnolia.pad.business.record.po.PlayRecordPo;
import com.alnolia.pad.business.record.po.RecordReportPo;
import com.alnolia.pad.support.config.Prefs;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.caption.data.CaptionListPo;
import com.cyvolio.player.caption.manager.CaptionListManager;
import com.cyvolio.player.caption.widget.CaptionMediaPlayerListener;
import com.cyvolio.player.caption.widget.CaptionView;
import com.cyvolio.player.constant.VideoFormat;
import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.constant.VideoQuality;
import com.cyvolio.player.core.VideoView;
import com.cyvolio.player.data.BundleEpisodeParser.PlaybackKeys;
import com.cyvolio.player.data.Episode;
import com.cyvolio.player.data.EpisodeCursor;
import com.cyvolio.player.data.EpisodeList2;
import com.cyvolio.player.data.PlayerDataManager;
import com.cyvolio.player.display.TimeFormatter;
import com.cyvolio.player.helper.PartUrlLoader;
import com.cyvolio.player.helper.PlayerSettings;
import com.cyvolio.player.media.Player;
import com.cyvolio.player.record.PlayerRecordManager;
import com.cyvolio.player.widget.EpisodeSelectionPopupView;
import com.cyvolio.player.widget.LoadingView;
import com.cyvolio.player.widget.LockView;
import com.cyvolio.player.widget.QualitySelectionPopupView;
import com.cyvolio.player.widget.SubtitleSelectionAndSettingDialog;
import com.cyvolio.player.widget.SubtitleSelectionAndSettingDialog.SubtitleItem;
import com.cyvolio.player.widget.rightmenu.ControllerRightMenusView;
import com.cyvolio.player.widget.rightmenu.data.PlayerMoviePo;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器: plays the prepared episode list from its current position, one part after another,
 * at the quality last chosen, and resumes each video where it was left.
 */
public class PlayerActivity extends Activity {

    private VideoView videoView;
    private TextView titleView;
    private LoadingView loadingView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView qualityView;
    private View prevView;
    private View nextView;
    /**
     * Null only when onCreate found no data and finished; the lifecycle methods check for that
     * case.
     */
    private EpisodeList2 playlist;
    private PlayerRecordManager recordManager;
    private ControllerRightMenusView rightMenus;
    private CaptionView captionView;
    private final CaptionListManager captionListManager = new CaptionListManager();
    /** The subtitles of the video that plays; the dialog is made for them when first opened. */
    private List<SubtitleItem> subtitles = new ArrayList<SubtitleItem>();
    /**
     * Null until the subtitle control is first clicked, and set back to null whenever a new
     * subtitle list arrives, so the next click builds the dialog around the new list.
     */
    private SubtitleSelectionAndSettingDialog subtitleDialog;
    /**
     * The gcid whose subtitles were last requested; loadCaptions requests again only when the
     * stream's gcid differs from it.
     */
    private String captionGcid;
    /**
     * Created on the main thread with the activity, so progressUpdater runs there and may touch
     * the views.
     */
    private final Handler handler = new Handler();

    /**
     * Reschedules itself every second until removed from the handler; while the duration is 0 or
     * below, such as before the video is prepared, it draws nothing but keeps looping.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int duration = videoView.getDuration();
            if (duration > 0) {
                seekBar.setMax(duration);
                seekBar.setProgress(videoView.getCurrentPosition());
                currentTimeView.setText(TimeFormatter.formatTime(videoView.getCurrentPosition(), TimeFormatter.FORMAT_WITH_HOURS));
                totalTimeView.setText(TimeFormatter.formatTime(duration, TimeFormatter.FORMAT_WITH_HOURS));
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.player_activity);
        videoView = (VideoView) findViewById(R.id.video_view);
        titleView = (TextView) findViewById(R.id.tv_title);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        seekBar = (SeekBar) findViewById(R.id.seekbar_video_progress_bar);
        currentTimeView = (TextView) findViewById(R.id.tv_video_progress_current_time);
        totalTimeView = (TextView) findViewById(R.id.tv_video_progress_total_time);
        qualityView = (TextView) findViewById(R.id.tv_quality_selection);
        prevView = findViewById(R.id.iv_video_prev);
        nextView = findViewById(R.id.iv_video_next);
        captionView = (CaptionView) findViewById(R.id.tv_subtitle);
        // A null playlist ends the activity before any listener is bound or playback starts.
        playlist = PlayerDataManager.getInstance().buildDataSource();
        if (playlist == null) {
            finish();
            return;
        }
        bindControls();
        recordManager = new PlayerRecordManager();
        // Whenever the record manager reports a saved record, playback jumps to its movieTiming.
        recordManager.setRecordListener(new PlayerRecordManager.RecordListener() {
            @Override
            public void onRecord(PlayerRecordManager.RecordPo recordPo) {
                videoView.seekTo((int) recordPo.movieTiming);
            }
        });
        // Set before the first playCurrent so the opening part tries the last chosen quality.
        playlist.getCursor().setPreferredQuality(PlayerSettings.getInstance().getLastVideoQuality());
        // The intent's position, 0 by default, which makes playCurrent ask for the saved record
        // instead of seeking.
        playCurrent(getIntent().getIntExtra(PlaybackKeys.lastPlayPosKey, 0));
    }

    private void bindControls() {
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView.setOnPreparingListener(new Player.OnPreparingListener() {
            @Override
            public void onPreparing(Player player) {
                loadingView.setLoadingTitle(playlist.getCursor().getDisplayTitle());
                loadingView.setLoadingTip(getString(R.string.player_loading_tip));
                loadingView.show();
            }
        });
        videoView.setOnPreparedListener(new Player.OnPreparedListener() {
            @Override
            public void onPrepared(Player player) {
                loadingView.hide();
            }
        });
        videoView.setOnCompletionListener(new Player.OnCompletionListener() {
            @Override
            public void onCompletion(Player player) {
                // The record is saved as completed, with the position equal to the duration,
                // before playNext moves the cursor, because saveRecord reads the part the cursor
                // points at.
                saveRecord(RecordReportPo.ACTION_SWITCH, true);
                playNext();
            }
        });
        final View playback = findViewById(R.id.iv_video_playback);
        playback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action the next click will take: start while paused, pause
                // while playing.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    ((ImageView) playback).setImageResource(R.drawable.player_controller_video_start_selector);
                } else {
                    videoView.start();
                    ((ImageView) playback).setImageResource(R.drawable.player_controller_video_pause_selector);
                }
            }
        });
        prevView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index arithmetic relies on the playlist's has-checks to stay within its
                // episodes.
                if (playlist.hasPreviousEpisode()) {
                    switchEpisode(playlist.getEpisodeIndex() - 1);
                }
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playlist.hasNextEpisode()) {
                    switchEpisode(playlist.getEpisodeIndex() + 1);
                }
            }
        });
        final View episodes = findViewById(R.id.layout_episode_selection);
        final EpisodeSelectionPopupView episodePopup = new EpisodeSelectionPopupView(this);
        episodePopup.setListener(new EpisodeSelectionPopupView.EpisodeSelectionListener() {
            @Override
            public void onEpisodeSelected(EpisodeCursor episode) {
                episodePopup.dismiss();
                switchEpisode(episode.getEpisodeIndex());
            }

            @Override
            public void onDismiss() {
            }
        });
        episodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The episode list opens over a third of the screen's width and its full height.
                episodePopup.show(v, playlist, 0, 0, v.getRootView().getWidth() / 3, v.getRootView().getHeight());
            }
        });
        final QualitySelectionPopupView qualityPopup = new QualitySelectionPopupView(this);
        qualityPopup.setListener(new QualitySelectionPopupView.QualitySelectionListener() {
            @Override
            public void onQualitySelected(VideoQuality quality) {
                qualityPopup.dismiss();
                EpisodeCursor cursor = playlist.getCursor();
                // Choosing the quality already playing does nothing. Otherwise the choice is
                // stored, becomes the cursor's preference, and the same part restarts at the
                // present position; at position 0 it falls back to the saved record.
                if (quality != cursor.getCurrentQuality()) {
                    Prefs.putInt2("last_video_quality", quality.getQualityId());
                    cursor.setPreferredQuality(quality);
                    playCurrent(videoView.getCurrentPosition());
                }
            }

            @Override
            public void onPopupDismissed() {
            }
        });
        findViewById(R.id.layout_quality_selection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EpisodeCursor cursor = playlist.getCursor();
                List<VideoQuality> qualities = new ArrayList<VideoQuality>();
                // Only qualities the current part has are offered, in VideoQuality's declared
                // order. The popup is twice the control's width and one control height per
                // quality, so three qualities make it three heights tall.
                for (VideoQuality quality : VideoQuality.values()) {
                    if (cursor.hasQuality(quality)) {
                        qualities.add(quality);
                    }
                }
                qualityPopup.show(v, qualities, cursor.getCurrentQuality(), 0, 0, v.getWidth() * 2, v.getHeight() * qualities.size());
            }
        });
        ((LockView) findViewById(R.id.lock_view)).setCallback(new LockView.LockStateListener() {
            @Override
            public void onLockChanged(boolean locked) {
                // Locked, only the lock stays on the screen.
                int visibility = locked ? View.GONE : View.VISIBLE;
                findViewById(R.id.layout_controller_top).setVisibility(visibility);
                findViewById(R.id.layout_controller_bottom).setVisibility(visibility);
            }
        });
        captionView.setMediaPlayerListener(new CaptionMediaPlayerListener() {
            @Override
            public int getCurrentPosition() {
                return videoView.getCurrentPosition();
            }

            @Override
            public boolean isPlaying() {
                return videoView.isPlaying();
            }

            @Override
            public boolean isCaptionShowing() {
                // Captions show only after a subtitle is chosen in the dialog; because a new
                // stream drops the dialog, captions stop until one is chosen again.
                return subtitleDialog != null && subtitleDialog.getSelectedSubtitle() != null;
            }
        });
        findViewById(R.id.layout_subtitle_selection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built lazily, so it wraps the subtitle list loaded for the present stream.
                if (subtitleDialog == null) {
                    subtitleDialog = new SubtitleSelectionAndSettingDialog(PlayerActivity.this, subtitles, captionView);
                }
                subtitleDialog.setDialogVisible(true);
            }
        });
        rightMenus = (ControllerRightMenusView) findViewById(R.id.layout_controller_right);
        rightMenus.setOnControllerRightMenusCallback(new ControllerRightMenusView.Callback() {
            @Override
            public void onSelectionItemSelected(EpisodeCursor item) {
                switchEpisode(item.getEpisodeIndex());
            }

            @Override
            public void onRecommendItemClick(PlayerMoviePo item) {
                // finish follows, so the player closes once the detail screen is launched.
                DetailFragment.launch(PlayerActivity.this, item.id, item.type, item.title, item.productId, "", 0);
                finish();
            }

            @Override
            public void onMenusShown() {
            }

            @Override
            public void onMenusHidden() {
            }

            @Override
            public boolean canShow() {
                return true;
            }
        });
        // The right menus are given the playlist and shown as soon as the controls are bound.
        rightMenus.setSelectionData(playlist);
        rightMenus.show();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Only a released drag seeks; progress set by progressUpdater never reaches here,
                // so the redraw causes no seeks.
                videoView.seekTo(bar.getProgress());
            }
        });
    }

    /**
     * The URL of the current part at the preferred quality, or the best the part has; a downloaded
     * task plays through the local media server. Without a position the video's record is asked.
     */
    private void playCurrent(int position) {
        EpisodeCursor cursor = playlist.getCursor();
        // The current quality can differ from the preferred one, and the label and caption stream
        // below follow the current one.
        cursor.refreshQualities();
        cursor.selectQuality(cursor.getPreferredQuality());
        VideoQuality quality = cursor.getCurrentQuality();
        titleView.setText(cursor.getDisplayTitle());
        // A part with no current quality shows an empty label.
        qualityView.setText(quality != null ? getString(quality.getNameResId()) : "");
        prevView.setEnabled(playlist.hasPreviousEpisode());
        nextView.setEnabled(playlist.hasNextEpisode());
        String url = cursor.getUrl();
        // With no URL yet, resolve fetches one and calls back here with the same position, so a
        // requested start point survives the lookup.
        if (TextUtils.isEmpty(url)) {
            resolve(position);
            return;
        }
        if (playlist.getVideoModule() == VideoModule.DOWNLOAD) {
            // Downloaded files play through the local media server. Uri.encode with "/" allowed
            // escapes other characters but keeps the path's slashes, so a space becomes %20.
            url = MediaServerProxy.instance().getPlayURI(Uri.encode(url, "/")).toString();
        }
        videoView.setVideoPath(url);
        // Any position above 0, whether from the intent or a quality change, is seeked to; 0 means
        // a fresh start, so the saved record decides.
        if (position > 0) {
            videoView.seekTo(position);
        } else {
            restoreRecord(cursor);
        }
        videoView.start();
        // Captions follow the stream of the quality now playing.
        loadCaptions(cursor.getPart().getUrlPart(quality));
        rightMenus.refresh();
        // Removed before posting so that replaying never runs two update loops at once.
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    /** Asks for the subtitles of a stream the cloud VOD service named (by its gcid and cid). */
    private void loadCaptions(Episode.Part.UrlPart stream) {
        String gcid = stream != null ? stream.mTargetGcid : null;
        // TextUtils.equals treats two nulls as equal, so moving between streams without a gcid
        // requests nothing new, and the same gcid keeps the list already loaded.
        if (!TextUtils.equals(gcid, captionGcid)) {
            captionGcid = gcid;
            // Old subtitles and the dialog are dropped before the request, so the previous
            // stream's captions are not offered meanwhile.
            subtitles = new ArrayList<SubtitleItem>();
            subtitleDialog = null;
            captionListManager.loadCaptionList(playlist.getCursor().getDisplayTitle(), gcid,
                    stream != null ? stream.mTargetCid : null, new CaptionListManager.OnLoadCaptionListListener() {
                        @Override
                        public void onCaptionListLoaded(boolean isLocalData, int error, List<CaptionListPo> captionList) {
                            subtitles = new ArrayList<SubtitleItem>();
                            subtitleDialog = null;
                            // The error code is not checked; a null list just leaves the subtitles
                            // empty.
                            for (int i = 0; captionList != null && i < captionList.size(); i++) {
                                SubtitleItem item = new SubtitleItem();
                                item.caption = captionList.get(i);
                                subtitles.add(item);
                            }
                        }
                    });
        }
    }

    private void switchEpisode(int episodeIndex) {
        // Selecting the episode already playing does nothing, so it keeps its position. Otherwise
        // the current record is saved as not completed before the cursor moves, and the new
        // episode starts from its own record.
        if (episodeIndex != playlist.getEpisodeIndex()) {
            saveRecord(RecordReportPo.ACTION_SWITCH, false);
            playlist.selectEpisode(episodeIndex);
            playCurrent(0);
        }
    }

    /** Asks the cloud VOD service for the part's play URLs and plays them; without any the player closes. */
    private void resolve(final int position) {
        new PartUrlLoader(playlist.getCursor(), VideoFormat.MP4).load(new PartUrlLoader.LoadListener() {
            @Override
            public void onStart() {
                loadingView.setLoadingTitle(playlist.getCursor().getDisplayTitle());
                loadingView.setLoadingTip(getString(R.string.player_loading_tip));
                loadingView.show();
            }

            @Override
            public void onSuccess() {
                // Success without a URL closes the player instead of calling playCurrent, which
                // would only call resolve again.
                if (TextUtils.isEmpty(playlist.getCursor().getUrl())) {
                    finish();
                } else {
                    playCurrent(position);
                }
            }

            @Override
            public void onError(int errCode) {
                finish();
            }

            @Override
            public void onUnavailable() {
                finish();
            }
        });
    }

    /** The next part of the episode, else the next episode, else the end. */
    private void playNext() {
        EpisodeCursor cursor = playlist.getCursor();
        if (cursor.hasNextPart()) {
            cursor.moveToNextPart();
        } else if (playlist.hasNextEpisode()) {
            playlist.moveToNextEpisode();
        } else {
            finish();
            return;
        }
        // Every move ends in playCurrent(0), so the next part or episode resumes from its own
        // record.
        playCurrent(0);
    }

    /**
     * KANKAN and DOWNLOAD hand the lookup to the record manager; other modules seek here directly.
     */
    private void restoreRecord(EpisodeCursor cursor) {
        Episode.Part part = cursor.getPart();
        switch (playlist.getVideoModule()) {
            case KANKAN:
                // Ids that are not numbers are passed as 0.
                recordManager.notifyMovieTiming(parseId(part.mSubMovieId), parseId(part.mMovieId));
                break;
            case DOWNLOAD:
                // The download task id comes from the intent, and is -1 when absent.
                recordManager.notifyLastPlayTime(getIntent().getIntExtra(PlaybackKeys.downloadTaskIdKey, -1));
                break;
            // Every module not named above, OFFLINE among them, takes this branch and looks up a
            // record by the part's URL.
            default:
                LocalPlayRecordPo record = LocalPlayRecordPo.findByPath(cursor.getUrl());
                // A finished record is skipped, so a file watched to the end is not resumed at its
                // end.
                if (record != null && !record.isFinished()) {
                    videoView.seekTo(record.position);
                }
                break;
        }
    }

    /** Keeps where the current video was left: a play record, a task's play time, a file's position. */
    private void saveRecord(String action, boolean completed) {
        EpisodeCursor cursor = playlist.getCursor();
        Episode.Part part = cursor.getPart();
        // Clamped at 0, so a negative duration is never written.
        int duration = Math.max(0, videoView.getDuration());
        // A completed video is saved at its full length; for example, a duration of 5400000 gives
        // position 5400000, marking it watched to the end.
        int position = completed ? duration : videoView.getCurrentPosition();
        switch (playlist.getVideoModule()) {
            case KANKAN:
                VideoQuality quality = cursor.getCurrentQuality();
                // The quality id is stored as text, or null without a quality, and the flag before
                // the episode title is 1 for a part with a product id above 0, else 0.
                recordManager.saveRecord(PlayRecordPo.newInstance(action, parseId(part.mSubMovieId),
                        cursor.getEpisodeIndex(), cursor.getPartIndex(), part.mMovieTitle, part.mMovieType,
                        position, part.mProductId, duration, System.currentTimeMillis(), parseId(part.mMovieId),
                        part.mPosterUrl, quality != null ? String.valueOf(quality.getQualityId()) : null,
                        part.mProductId > 0 ? 1 : 0, cursor.getEpisodeTitle(), null, completed));
                break;
            case DOWNLOAD:
                recordManager.savePlayTime(position, duration, getIntent().getIntExtra(PlaybackKeys.downloadTaskIdKey, -1));
                break;
            case OFFLINE:
                break;
            default:
                // A new record is written each time, carrying the part's file name and URL.
                LocalPlayRecordPo record = new LocalPlayRecordPo();
                record.name = part.mFileName;
                record.path = cursor.getUrl();
                record.position = position;
                record.duration = duration;
                record.save();
                break;
        }
    }

    /**
     * Long.parseLong throws NumberFormatException for null, empty or non-numeric text, so each of
     * these gives 0.
     */
    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(progressUpdater);
        if (playlist != null) {
            // Saved only once a duration is known, so pausing before the video is ready leaves the
            // earlier record as it was.
            if (videoView.getDuration() > 0) {
                saveRecord(RecordReportPo.ACTION_EXIT, false);
            }
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playlist != null) {
            // Playback and the update loop restart on every return to the foreground, whatever the
            // state was when paused.
            videoView.start();
            handler.post(progressUpdater);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressUpdater);
        // Unlike onPause and onResume, this runs without the playlist check; videoView is found
        // before that check, so it is set even when onCreate finished early.
        videoView.stopPlayback();
    }
}
