/*
 * Plays video in PlayerActivity from each way in: the detail page's play button, a local file, a
 * downloaded task through the local media server, a cloud file resolved by the VOD service, and an
 * intent from another app. open builds the player from the intent its caller started, and playing
 * reads the VideoView's uri field, so each check is about the stream the player chose rather than
 * anything on screen. The detail-page streams are named after the episode and then the quality:
 * 1_2 is episode 1 at 标清, and 2_3 is episode 2 at 高清. Resume checks compare positions across a
 * full pause, stop and destroy of one player and the build of the next.
 */
package com.cyvolio.player;

import static com.alnolia.pad.business.startup.StartupActivityTest.find;
import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static com.alnolia.pad.business.startup.StartupActivityTest.launch;
import static com.alnolia.pad.business.startup.StartupActivityTest.tapItem;
import static com.alnolia.pad.business.startup.StartupActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alnolia.mediaserver.MediaServerProxy;
import com.alnolia.mediaserver.download.TaskInfo;
import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.detail.DetailFragmentTest;
import com.alnolia.pad.business.download.manager.DownloadRepository;
import com.alnolia.pad.business.download.manager.DownloadTaskPo;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.record.RecordPresenter;
import com.alnolia.pad.framework.TransparentActivity;
import com.cyvolio.common.yunbo.XLYB_PLAYINFO;
import com.cyvolio.common.yunbo.XLYB_REQPLAYINFO;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.core.VideoView;
import com.cyvolio.player.helper.PlayerLauncher;
import com.cyvolio.player.helper.PlayerSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PlayerActivityTest {

    /**
     * The base that every stream of movie 1009 in these tests is named under.
     */
    private static final String STREAMS = "http://mp4.cl.video.example/1009/";

    @Before
    public void longVideos() {
        // Long enough that no video ends while a test looks at it.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every source gets the same 600000 ms, ten minutes, however it is named.
                return new ShadowMediaPlayer.MediaInfo(600000, 0);
            }
        });
    }

    @Test
    public void detailsPlayStartsTheFirstEpisodeAndNextQualityAndResumeChangeWhatPlays() throws Exception {
        TransparentActivity detail = DetailFragmentTest.openFromHome("海港往事");
        detail.findViewById(R.id.play).performClick();
        ActivityController<PlayerActivity> player = open(detail);
        // 标清 is the quality until one is chosen.
        assertEquals(STREAMS + "1_2.mp4", playing(player));

        player.get().findViewById(R.id.iv_video_next).performClick();
        // Next keeps the quality and moves to episode 2.
        assertEquals(STREAMS + "2_2.mp4", playing(player));

        player.get().findViewById(R.id.layout_quality_selection).performClick();
        idle(100);
        // The quality list is a popup window, so it is found through the application, not through
        // the player's views.
        tapItem(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "高清");
        assertEquals(STREAMS + "2_3.mp4", playing(player));

        // The lock hides the controls until it is tapped again.
        player.get().findViewById(R.id.lock_view).performClick();
        // While locked, the bottom controls are GONE, not only hidden.
        assertEquals(View.GONE, player.get().findViewById(R.id.layout_controller_bottom).getVisibility());
        player.get().findViewById(R.id.lock_view).performClick();
        assertEquals(View.VISIBLE, player.get().findViewById(R.id.layout_controller_bottom).getVisibility());

        idle(1500);
        int left = video(player).getCurrentPosition();
        // After 1500 ms of play the position must be at least 1000 ms; that value is what the
        // reopened player has to reach.
        assertTrue(String.valueOf(left), left >= 1000);
        // The player goes through pause, stop and destroy before the detail page is opened again,
        // and the resume check below depends on it.
        player.pause().stop().destroy();

        // The page, opened again, plays that episode at that quality from where it was left.
        detail.finish();
        // The page is rebuilt from the same intent, so it shows the same movie.
        detail = DetailFragmentTest.open(detail.getIntent());
        detail.findViewById(R.id.play).performClick();
        player = open(detail);
        assertEquals(STREAMS + "2_3.mp4", playing(player));
        idle(200);
        // Reopened, the player starts no earlier than where the last one was left.
        assertTrue(video(player).getCurrentPosition() >= left);

        // The right menu keeps the movie as a favourite, downloads the episode and picks another.
        View menu = player.get().findViewById(R.id.layout_controller_right);
        find(menu, "收藏").performClick();
        assertTrue(new RecordPresenter().hasFavoriteRecord(1009));
        find(menu, "下载").performClick();
        idle(500);
        // The download goes into movie 1009's group, and exactly one task is there.
        assertEquals(1, DownloadRepository.getInstance().listTasksByGroup("1009").size());
        find(menu, "选集").performClick();
        idle(100);
        tapItem(menu, "3");
        // Choosing episode 3 keeps the quality 高清 chosen earlier.
        assertEquals(STREAMS + "3_3.mp4", playing(player));
        player.pause().stop().destroy();
    }

    @Test
    public void aLocalFilePlaysFromItsPathAndResumesWhereItWasLeft() throws Exception {
        MainActivity main = launch();
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "海边.mp4");
        // The file is left empty; the duration comes from the provider set in longVideos, so only
        // its path matters.
        new FileOutputStream(file).close();
        PlayerLauncher.playLocalFile(main, file.getName(), file.getPath());
        ActivityController<PlayerActivity> player = open(main);
        assertEquals(file.getPath(), playing(player));
        idle(1000);
        int left = video(player).getCurrentPosition();
        // After 1000 ms of play the position must be at least 500 ms; the second open must start
        // at or after it.
        assertTrue(String.valueOf(left), left >= 500);
        player.pause().stop().destroy();

        PlayerLauncher.playLocalFile(main, file.getName(), file.getPath());
        player = open(main);
        idle(200);
        assertTrue(video(player).getCurrentPosition() >= left);
    }

    @Test
    public void aDownloadedTaskPlaysThroughTheLocalMediaServerFromItsLastPlayTime() throws Exception {
        MainActivity main = launch();
        DownloadTaskPo stored = new DownloadTaskPo();
        stored.task_id = 7;
        stored.last_play_time = 5000;
        // The stored last_play_time of 5000 ms is linked to the task by task_id 7.
        stored.save();
        TaskInfo task = new TaskInfo();
        task.id = 7;
        task.fileName = "海港往事 第1集.mp4";
        PlayerLauncher.playDownloadTask(task, "海港往事", 1);
        ActivityController<PlayerActivity> player = open(main);
        // A downloaded task is played through the local media server's port, under .movies, then
        // the task id, then the encoded file name.
        assertEquals("http://127.0.0.1:" + MediaServerProxy.instance().getHttpListenPort()
                + "/.movies/7/" + Uri.encode(task.fileName), playing(player));
        idle(200);
        // Playback starts from the stored 5000 ms.
        assertTrue(video(player).getCurrentPosition() >= 5000);
    }

    @Test
    public void anOfflineTaskPlaysWhatTheCloudVodServiceResolvesForIt() throws Exception {
        MainActivity main = launch();
        ActivityController<PlayerActivity> player = playCloudFile(main, "http://files.example/night-flight.mp4", "夜航.mp4");
        // At the quality last chosen (a resolution_type of the service).
        String resolved = "http://mp4.cl.video.example/vod/5A1C03E96B2F7D4480C1A9E3F0B6D27C48E915AD_"
                + PlayerSettings.getInstance().getLastVideoQuality().getQualityId() + ".mp4";
        // The stream is resolved after the player opens, so the test polls up to 30 times at 100
        // ms until it matches.
        for (int i = 0; i < 30 && !resolved.equals(playing(player)); i++) {
            idle(100);
        }
        assertEquals(resolved, playing(player));

        // A file the service does not know closes the player.
        player = playCloudFile(main, "http://files.example/unknown.mp4", "unknown.mp4");
        // An unknown file makes the player finish; the test polls up to 30 times for that.
        for (int i = 0; i < 30 && !player.get().isFinishing(); i++) {
            idle(100);
        }
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void aCloudVideosSubtitlesAreListedChosenAndShownInTime() throws Exception {
        ActivityController<PlayerActivity> player = playCloudFile(launch(), "http://files.example/night-flight.mp4", "夜航.mp4");
        View dialog = null;
        // Reopens the subtitle dialog up to 40 times until the second subtitle is listed, since
        // the list fills only after the video's subtitles have been fetched.
        for (int i = 0; i < 40 && (dialog == null || find(dialog, "【字幕 2 】夜航.简体.ass") == null); i++) {
            idle(100);
            player.get().findViewById(R.id.layout_subtitle_selection).performClick();
            idle(50);
            dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        }
        // The first five texts are the dialog's title, its settings entry, the off choice and the
        // two subtitles, in that order.
        assertEquals(Arrays.asList("选择字幕", "字幕设置", "不显示字幕", "【字幕 1 】夜航.简体.srt", "【字幕 2 】夜航.简体.ass"), texts(dialog).subList(0, 5));

        // The SRT file: each line in its time; the line with a broken time is left out. (Paused,
        // the video stays where it is put.)
        player.get().findViewById(R.id.iv_video_playback).performClick();
        tapItem(dialog, "【字幕 1 】夜航.简体.srt");
        // awaitCaption is used because the chosen file is still being downloaded; the later times
        // use captionAt once it is loaded.
        assertEquals("夜航开始了", awaitCaption(player, 1500));
        // At 3600 ms nothing is shown, the gap between the first and second lines.
        assertEquals("", captionAt(player, 3600));
        // A caption spanning two lines keeps its line break.
        assertEquals("第二句\n分两行", captionAt(player, 4200));
        assertEquals("", captionAt(player, 6600));

        // The ASS file is GBK: its text reads right, without its style tags.
        tapItem(dialog, "【字幕 2 】夜航.简体.ass");
        assertEquals("夜色里的航班", awaitCaption(player, 1500));

        // No subtitle: nothing shows.
        tapItem(dialog, "不显示字幕");
        // With subtitles off, the caption is empty even at a time that had text.
        assertEquals("", captionAt(player, 1500));
    }

    /** The caption shown at the time. */
    private static String captionAt(ActivityController<PlayerActivity> player, int millis) throws Exception {
        // Seeks, then idles 300 ms so that the caption for the new time is drawn before it is
        // read.
        video(player).seekTo(millis);
        idle(300);
        return ((TextView) player.get().findViewById(R.id.tv_subtitle)).getText().toString();
    }

    /** The same, once the subtitle just chosen has been downloaded and read. */
    private static String awaitCaption(ActivityController<PlayerActivity> player, int millis) throws Exception {
        // Tries at most 30 times, each one a seek and a 300 ms idle, and returns an empty string
        // if no caption appears.
        String text = "";
        for (int i = 0; i < 30 && text.isEmpty(); i++) {
            text = captionAt(player, millis);
        }
        return text;
    }

    @Test
    public void aVideoAnotherAppHandsOverPlaysItsUrl() throws Exception {
        launch();
        String url = "http://media.example/clips/night.mp4";
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/mp4");
        view.setComponent(view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        // The export screen only hands the video over to the player and finishes straight away.
        PlayerExportActivity export = Robolectric.buildActivity(PlayerExportActivity.class, view).setup().get();
        assertTrue(export.isFinishing());
        ActivityController<PlayerActivity> player = open(export);
        assertEquals(url, playing(player));
        // The title shown is the last segment of the URL's path.
        assertEquals("night.mp4", ((android.widget.TextView) player.get().findViewById(R.id.tv_title)).getText().toString());
    }

    /** Plays a file of the user's cloud space, as the offline space does. */
    private static ActivityController<PlayerActivity> playCloudFile(Activity from, String url, String name) throws Exception {
        // Only the request URL is filled in; the player resolves the stream from it.
        XLYB_PLAYINFO task = new XLYB_PLAYINFO();
        task.reqdata = new XLYB_REQPLAYINFO();
        task.reqdata.url = url;
        PlayerLauncher.playOfflineTask(from, name, task, false);
        return open(from);
    }

    private static ActivityController<PlayerActivity> open(Activity from) throws Exception {
        // Reads the intent that the caller started and checks that it targets PlayerActivity
        // before building it.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // The short idle lets the player set its video up before the caller reads it.
        idle(100);
        return player;
    }

    private static VideoView video(ActivityController<PlayerActivity> player) {
        return (VideoView) player.get().findViewById(R.id.video_view);
    }

    /** The stream the player's video view was last given. */
    private static String playing(ActivityController<PlayerActivity> player) {
        // Reads the VideoView's private uri field by reflection; String.valueOf gives "null" when
        // no stream has been set.
        Object uri = ReflectionHelpers.getField(video(player), "uri");
        return String.valueOf(uri);
    }
}
