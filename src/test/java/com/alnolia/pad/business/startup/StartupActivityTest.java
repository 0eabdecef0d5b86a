/*
 * Tests the app's start from the launcher icon and holds the helpers the other screen tests
 * import. launch drives the startup screen into the main one, and idle advances the clock and runs
 * the main looper. find and texts walk the view tree, and tapItem clicks an item of a list or
 * grid. The first test checks that the startup poster is fetched and cached and that the channel
 * row and recommend page fill. The second points the catalog at an empty folder, so the channel
 * config fails and the channel table supplies the tabs.
 */
package com.alnolia.pad.business.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.homepage.MainActivity;
import com.cyvolio.kankan.pad.R;

import server.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class StartupActivityTest {

    /**
     * Gives the second test an empty folder, deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void launchFetchesStartupPosterThenShowsConfiguredChannelsAndRecommendPage() throws Exception {
        MainActivity main = launch();
        String poster = "http://pad.video-service.example/posters/startup.jpg";
        // Both the stored URL and a non-empty cached file are required, so saving only one of them
        // fails the test.
        assertEquals(poster, StartupImageCache.getStoredImageUrl());
        assertTrue(new File(StartupImageCache.getCachedImagePath(main, poster)).length() > 0);
        // The catalog's channels, with sports, jokes and fashion inserted after MTV.
        assertEquals(Arrays.asList("推荐", "专题", "热点", "电影", "电视剧", "综艺", "动漫", "纪录片", "MTV",
                "体育", "搞笑", "时尚", "会员"), texts(main.findViewById(R.id.channel_icon_container)));
        List<String> page = texts(main.findViewById(R.id.content_frame));
        assertTrue(page.toString(), page.containsAll(Arrays.asList("电影", "雾城追踪", "电视剧", "海港往事")));
    }

    @Test
    public void channelTabsComeFromChannelTableWhenTheConfigFails() throws Exception {
        // The property points StandInServer's catalog at the empty folder; clearing it in finally
        // keeps later tests in the same JVM on the normal catalog.
        System.setProperty(StandInServer.CATALOG_PROPERTY, folder.getRoot().getPath());
        try {
            MainActivity main = launch();
            assertEquals(Arrays.asList("推荐", "专题", "热点", "电影", "电视剧", "综艺", "动漫", "纪录片", "公开课",
                    "微电影", "娱乐", "视频快报", "MTV", "电影院"), texts(main.findViewById(R.id.channel_icon_container)));
        } finally {
            System.clearProperty(StandInServer.CATALOG_PROPERTY);
        }
    }

    /** Launches the app as a launcher tap does and returns the main screen it opens. */
    public static MainActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent carries the launcher action and category, as a tap
        // on the icon does.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        // setup does not call onWindowFocusChanged, so it is called here by hand.
        startup.onWindowFocusChanged(true);
        Intent next = null;
        // Up to 100 polls of 50 ms, five seconds, for the startup screen to start the next
        // activity; if none comes, next stays null.
        for (int i = 0; i < 100 && next == null; i++) {
            idle(50);
            next = Shadows.shadowOf(startup).getNextStartedActivity();
        }
        // MainActivity is built from that intent and passed through AppTestRunner.opened; the two
        // seconds after let its channels and first page load.
        MainActivity main = AppTestRunner.opened(Robolectric.buildActivity(MainActivity.class, next).setup().get());
        idle(2000);
        return main;
    }

    /**
     * Lets the app run for about that long: the main looper's tasks run as time passes, so
     * animations that repost themselves (the marquee's fling) end as they do on a device.
     */
    public static void idle(long millis) throws InterruptedException {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // Time goes in 20 ms steps, so 1000 ms is 50 steps and 0 does nothing. Each step advances
        // the shadow clock and runs at most 100 tasks, so a task that keeps reposting cannot hang
        // the loop. The real 20 ms sleep gives background threads time to post their results.
        for (long waited = 0; waited < millis; waited += 20) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            for (int i = 0; i < 100 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            Thread.sleep(20);
        }
    }

    /** The view under this one that shows the text. */
    public static View find(View view, String text) {
        // contentEquals compares the CharSequence, so styled text still matches; the search is
        // depth-first and returns the first match, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item of a list or grid that shows the text, as a finger on it does. */
    public static void tapItem(View root, String text) {
        View item = find(root, text);
        // Climbs until the parent is the AdapterView, so item ends as the row or cell itself; the
        // text must be under root, since the climb starts from what find returns.
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        // performItemClick calls the list's item click listener with that row's position and id,
        // as a finger tap does.
        int position = list.getPositionForView(item);
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
    }

    /**
     * Collects non-empty texts depth-first in child order. A view that is not VISIBLE is skipped
     * with everything under it, and only each view's own visibility is read.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
