/*
 * Drives the hot channel in Robolectric. It opens the channel and switches to a tab, then checks
 * the tab row and the clip list. Next it taps a clip, waits until the inline player is given that
 * clip's stream, and lets playback run out. Navigation and looper advancing come from the
 * StartupActivityTest helpers, so each step only sees work that an earlier idle gave time to run.
 * The ShadowMediaPlayer provider is registered before launch so that the clip the list starts on
 * arrival already gets its duration.
 */
package com.alnolia.pad.business.hot;

import static com.alnolia.pad.business.startup.StartupActivityTest.find;
import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static com.alnolia.pad.business.startup.StartupActivityTest.launch;
import static com.alnolia.pad.business.startup.StartupActivityTest.tapItem;
import static com.alnolia.pad.business.startup.StartupActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.homepage.MainActivity;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.core.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class HotTabFragmentTest {

    @Test
    public void theHotTabListsATabsClipsAndATapPlaysItInlineUntilTheListEnds() throws Exception {
        // The clip that the list starts when it comes plays on past the tap (its end would move the
        // list on while the tapped clip loads); the others last two seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                ReflectionHelpers.<String>getField(source, "dataSource").contains("/7101/") ? 600000 : 2000, 0));
        MainActivity main = launch();
        find(main.findViewById(R.id.channel_icon_container), "热点").performClick();
        // Each idle lets the channel's page load and lay out; without it the tab labels are not
        // yet in the tree that find searches.
        idle(1500);
        find(main.findViewById(R.id.content_frame), "资讯").performClick();
        idle(1500);
        // Only the first two tab labels are compared, so further tabs after them do not fail the
        // check.
        assertEquals(Arrays.asList("搞笑", "资讯"), texts(main.findViewById(R.id.content_frame)).subList(0, 2));
        assertEquals(Arrays.asList("城市夜景延时", "高铁穿越山谷", "海边日出"), texts(main.findViewById(R.id.hot_video_list)));

        tapItem(main.findViewById(R.id.content_frame), "高铁穿越山谷");
        // The list played its first clip when it came; the tap plays this one, through the local
        // media server, which fetches the clip's play URL.
        VideoView video = (VideoView) main.findViewById(R.id.hot_player_view_video_view);
        // The expected value is the clip's play URL prefixed with the local media server's
        // address, as the view receives it.
        String played = "http://127.0.0.1:8080/http://mp4.cl.video.example/7102/1.mp4";
        // Polls up to 30 times at 100 ms, about three seconds, because the play URL is fetched
        // asynchronously; the assertion below reports the last value seen if it never arrives.
        for (int i = 0; i < 30 && !played.equals(playing(video)); i++) {
            idle(100);
        }
        assertEquals(played, playing(video));
        assertTrue(video.isPlaying());

        // The clip, then the next, play to their end.
        idle(6000);
        assertFalse(video.isPlaying());
        assertTrue(texts(main.findViewById(R.id.hot_player_view)).contains("播放完毕！"));
    }

    /** The stream the view was last given. */
    private static String playing(VideoView video) {
        // The view's private uri field is read by reflection; String.valueOf turns a null field
        // into the text null, so the equals check in the wait loop never throws.
        Object uri = ReflectionHelpers.getField(video, "uri");
        return String.valueOf(uri);
    }
}
