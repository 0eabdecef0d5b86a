package com.cyvolio.player;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.core.VideoView;
import com.cyvolio.player.data.BundleEpisodeParser.PlaybackKeys;
import com.cyvolio.player.data.EpisodeCursor;
import com.cyvolio.player.data.EpisodeList2;
import com.cyvolio.player.data.PlayerDataManager;
import com.cyvolio.player.helper.PlayerSettings;
import com.cyvolio.player.media.Player;

/**
 * 播放器: plays the prepared episode list from its current position, one part after another,
 * at the quality last chosen.
 */
public class PlayerActivity extends Activity {

    private VideoView videoView;
    private TextView titleView;
    private EpisodeList2 playlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.player_activity);
        videoView = (VideoView) findViewById(R.id.video_view);
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView.setOnCompletionListener(new Player.OnCompletionListener() {
            @Override
            public void onCompletion(Player player) {
                playNext();
            }
        });
        playlist = PlayerDataManager.getInstance().buildDataSource();
        if (playlist == null) {
            finish();
            return;
        }
        playlist.getCursor().setPreferredQuality(PlayerSettings.getInstance().getLastVideoQuality());
        playCurrent(getIntent().getIntExtra(PlaybackKeys.lastPlayPosKey, 0));
    }

    /** The URL of the current part at the preferred quality, or the best the part has. */
    private void playCurrent(int position) {
        EpisodeCursor cursor = playlist.getCursor();
        cursor.refreshQualities();
        cursor.selectQuality(cursor.getPreferredQuality());
        titleView.setText(cursor.getDisplayTitle());
        String url = cursor.getUrl();
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        videoView.setVideoPath(url);
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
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
        playCurrent(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playlist != null) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }
}
