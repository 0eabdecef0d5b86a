/*
 * Plays a video URI that another app passes in the launching intent, then closes at once. A file
 * URI plays by its filesystem path and first adds the file to the local video library. Parameters
 * built from the URI go to PlayerLauncher.createLocalSession. A non-null session is handed to
 * PlayerDataManager at episode 0, part 0, as a local stream, and PlayerActivity is started.
 */
package com.cyvolio.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alnolia.pad.business.local.event.AddExternalVideoEvent;
import com.alnolia.pad.business.local.po.LocalVideoPo;
import com.alnolia.pad.framework.event.EventBusHelper;
import com.cyvolio.player.constant.VideoModule;
import com.cyvolio.player.constant.VideoStream;
import com.cyvolio.player.data.EpisodeList2;
import com.cyvolio.player.data.PlayerDataManager;
import com.cyvolio.player.helper.PlayerLauncher;

import java.io.File;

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
            if ("file".equals(uri.getScheme())) {
                params.url = uri.getPath();
                addToLocalVideos(new File(uri.getPath()));
            }
            // The title falls back to the URL when the URI has no path segments.
            params.title = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : params.url;
            EpisodeList2 session = PlayerLauncher.createLocalSession(this, params);
            // When no session can be built, nothing plays, but the activity still finishes.
            if (session != null) {
                PlayerDataManager.getInstance().prepare(session.getEpisodeList(), 0, 0, VideoModule.APP, VideoStream.LOCAL);
                startActivity(new Intent(this, PlayerActivity.class));
            }
        }
        // The activity always finishes, whether or not playback started, so it never stays on
        // screen.
        finish();
    }

    /** A file opened from elsewhere joins the local videos. */
    private void addToLocalVideos(File file) {
        LocalVideoPo video = new LocalVideoPo();
        video.name = file.getName();
        video.path = file.getAbsolutePath();
        // Size is stored in megabytes as a float: 3145728 bytes gives 3.0.
        video.size = file.length() / (1024 * 1024f);
        // The row is saved only when exists() reports false. The event below is posted either way.
        if (!video.exists()) {
            video.save();
        }
        AddExternalVideoEvent event = new AddExternalVideoEvent();
        event.data = "add_external_video";
        EventBusHelper.post(event);
    }
}
