/*
 * Walks the cloud offline space of a signed-in user. Before login the page shows its no-login
 * view. After login it lists the user's video tasks and a torrent, plays one video through the
 * cloud-play service and sends the same video to the download selection. It then deletes another
 * task, checks it stays gone after a pull-to-refresh, and opens the torrent's files. Loads are
 * asynchronous, so the test polls with idle until expected names or intents appear. The helpers
 * read only the grid that isShown, because stacked pages leave hidden grids in the tree.
 */
package com.alnolia.pad.business.offline;

import static com.alnolia.pad.business.startup.StartupActivityTest.find;
import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static com.alnolia.pad.business.startup.StartupActivityTest.launch;
import static com.alnolia.pad.business.startup.StartupActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.download.manager.DownloadRepository;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.framework.TransparentActivity;
import com.alnolia.pad.support.widget.GridViewPullToRefresh;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class OfflineFragmentTest {

    @Test
    public void theSignedInUsersCloudTasksAreListedOpenedDeletedAndPlayed() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.offline_space).performClick();
        idle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_offline_no_login).getVisibility());

        // Login finishes in the background, so the loop waits up to about three seconds for
        // LixianManager to report ready before the tab is clicked again.
        UserManager.getInstance().login("reader", "chunfeng123", false);
        for (int i = 0; i < 30 && !LixianManager.peekInstance().isLixianReady(); i++) {
            idle(100);
        }
        // The tab is clicked a second time so the page is entered with the user signed in.
        main.findViewById(R.id.offline_space).performClick();
        // The video tasks and the torrent; the text file is not shown.
        List<String> shown = await(main, "山河四季");
        // await returns as soon as the torrent, the last cell, appears; the comparison also fixes
        // the order the grid shows.
        assertEquals(Arrays.asList("夜航.mp4", "港口纪录.mkv", "山河四季"), shown);

        // A video plays what the cloud-play service gives for it.
        cell(main, "夜航.mp4").findViewById(R.id.fragment_offline_poster_RL).performClick();
        Intent play = null;
        // The play request waits on the cloud-play reply, so the started intent is polled for up
        // to about three seconds.
        for (int i = 0; i < 30 && play == null; i++) {
            idle(100);
            play = Shadows.shadowOf(main).getNextStartedActivity();
        }
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        String stream = "";
        // stream starts empty, so the loop runs at least once; each pass reads the player view's
        // private uri field by reflection.
        for (int i = 0; i < 30 && !stream.startsWith("http://mp4.cl.video.example/vod/5A1C03E9"); i++) {
            idle(100);
            stream = String.valueOf((Object) ReflectionHelpers.getField(player.findViewById(R.id.video_view), "uri"));
        }
        // Only the prefix up to the underscore is matched, so whatever follows it may vary.
        assertTrue(stream, stream.startsWith("http://mp4.cl.video.example/vod/5A1C03E96B2F7D4480C1A9E3F0B6D27C48E915AD_"));

        // A video goes to the download selection at the service's qualities.
        cell(main, "夜航.mp4").findViewById(R.id.fragment_offline_download_RL).performClick();
        Intent selection = null;
        for (int i = 0; i < 30 && selection == null; i++) {
            idle(100);
            selection = Shadows.shadowOf(main).getNextStartedActivity();
        }
        // The selection screen is built from the started intent. Ticking the episode box and
        // pressing 下载 is what should create the task checked below.
        TransparentActivity center = Robolectric.buildActivity(TransparentActivity.class, selection).setup().get();
        idle(300);
        center.findViewById(R.id.cb_yunbo_episode).performClick();
        find(center.getWindow().getDecorView(), "下载").performClick();
        idle(300);
        // The task is found by an episode id of two values joined by a comma; the second is the
        // same value the stream above starts with.
        assertEquals("夜航.mp4", DownloadRepository.getInstance().findTaskByEpisodeId(
                "9E42B7F1C3A05D68E2B49C7F1A3D05E6B8C2F471,5A1C03E96B2F7D4480C1A9E3F0B6D27C48E915AD").episode_name);

        // Delete one: gone, also after a new load.
        main.findViewById(R.id.bt_edit).performClick();
        cell(main, "港口纪录.mkv").findViewById(R.id.fragment_offline_poster_RL).performClick();
        main.findViewById(R.id.bt_del).performClick();
        // Deletion goes through the service, so names are polled until the deleted cell leaves the
        // shown grid.
        for (int i = 0; i < 30 && names(main).contains("港口纪录.mkv"); i++) {
            idle(100);
        }
        assertEquals(Arrays.asList("夜航.mp4", "山河四季"), names(main));
        // Edit mode is left before the pull; the reload that follows must still lack the deleted
        // task.
        main.findViewById(R.id.bt_finish).performClick();
        pull(grid(main.getWindow().getDecorView()));
        idle(500);
        assertEquals(Arrays.asList("夜航.mp4", "山河四季"), await(main, "夜航.mp4"));

        // The torrent opens its files.
        cell(main, "山河四季").findViewById(R.id.fragment_offline_poster_RL).performClick();
        assertEquals(Arrays.asList("山河四季 春.mp4", "山河四季 夏.mp4"), await(main, "山河四季 春.mp4"));
    }

    /** A finger pulling the grid down from its top. */
    private static void pull(View view) {
        // All four events share one timestamp. x stays at 100 while y goes down from 10 to 300 and
        // 400, and the finger lifts at 400, a 390-pixel drag. Each action is stored as a float
        // beside its y value and cast back to int.
        long time = SystemClock.uptimeMillis();
        for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, (int) step[0], 100, step[1], 0));
        }
    }

    /** The names in the offline grid, once the one with the text is there. */
    private static List<String> await(MainActivity main, String text) throws Exception {
        // At most 30 polls of 100 ms; if the text never shows, the current names are returned
        // anyway so the caller's assertion prints them.
        for (int i = 0; i < 30 && !names(main).contains(text); i++) {
            idle(100);
        }
        return names(main);
    }

    /** The names in the grid on the screen (a torrent's page lies over its parent's, which hides). */
    private static List<String> names(MainActivity main) {
        View grid = grid(main.getWindow().getDecorView());
        // With no grid shown yet, an empty list is returned instead of null, so contains checks in
        // the polling loops still work.
        return grid != null ? texts(grid) : new ArrayList<String>();
    }

    /**
     * Depth-first search for the first GridViewPullToRefresh that isShown, meaning it and every
     * ancestor are visible; a hidden grid is passed over and the search goes on through the other
     * children.
     */
    private static View grid(View view) {
        if (view instanceof GridViewPullToRefresh && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The grid cell of the task with the name. */
    private static View cell(MainActivity main, String name) {
        // Climbs from the name's text view to its enclosing OfflineItemView; the name must be
        // present in the window, since the climb starts from what find returns.
        View view = find(main.getWindow().getDecorView(), name);
        while (!(view instanceof OfflineItemView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
