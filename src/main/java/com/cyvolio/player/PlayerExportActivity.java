package com.cyvolio.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.constant.VideoStream;
import com.cyvolio.player.data.EpisodeList2;
import com.cyvolio.player.data.PlayerDataManager;
import com.cyvolio.player.helper.PlayerLauncher;

/**
 * Plays a video another app hands over (a VIEW intent with its URL), titled by its file name.
 */
public class PlayerExportActivity extends Activity {

    /** The video another app asked to play. */
    public static class ExportParams {
        public String title;
        public String url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null) {
            ExportParams params = new ExportParams();
            params.url = uri.toString();
            params.title = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : params.url;
            EpisodeList2 session = PlayerLauncher.createLocalSession(this, params);
            if (session != null) {
                PlayerDataManager.getInstance().prepare(session.getEpisodeList(), 0, 0, VideoModule.APP, VideoStream.LOCAL);
                startActivity(new Intent(this, PlayerActivity.class));
            }
        }
        finish();
    }
}
