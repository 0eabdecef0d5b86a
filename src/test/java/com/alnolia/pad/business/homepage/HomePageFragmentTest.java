/*
 * Drives the home page of MainActivity under Robolectric on an extra-large landscape screen, with
 * content served by StandInServer. One test opens a VIP poster's detail page. One makes the first
 * load fail and then retries it. One checks that requests bound to an activity or to its fragment
 * are cancelled when that activity is destroyed. The first two tests clear HomePageLoader's static
 * instance, so each loads the home data anew instead of reusing what an earlier launch loaded.
 */
package com.alnolia.pad.business.homepage;

import static com.alnolia.pad.business.startup.StartupActivityTest.find;
import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static com.alnolia.pad.business.startup.StartupActivityTest.launch;
import static com.alnolia.pad.business.startup.StartupActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.detail.DetailFragment;
import com.alnolia.pad.framework.BaseFragment;
import com.alnolia.pad.framework.TransparentActivity;
import com.alnolia.pad.framework.data.HttpRequest;
import com.cyvolio.kankan.pad.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class HomePageFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tappingAVipPosterOpensItsDetailPageAsVip() throws Exception {
        // The home data is loaded once per process.
        ReflectionHelpers.setStaticField(HomePageLoader.class, "instance", null);
        MainActivity main = launch();
        // The title text sits inside the list item, so its parent is the item that holds the
        // poster to click.
        View item = (View) find(main.findViewById(R.id.content_frame), "星际来信").getParent();
        item.findViewById(R.id.homepage_list_line_item_poster).performClick();
        // Robolectric records the started activity instead of running it, and this call takes that
        // record.
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page is a fragment hosted in TransparentActivity: the fragment_class extra
        // names the fragment and fragment_args carries its arguments, here the movie id and the
        // vip flag.
        assertEquals(DetailFragment.class.getName(), detail.getStringExtra("fragment_class"));
        Bundle args = detail.getBundleExtra("fragment_args");
        assertEquals(1004, args.getInt("movieid"));
        assertEquals("vip", args.getString("vip"));
    }

    @Test
    public void failedLoadShowsTheNoticeAndRetryLoadsThePage() throws Exception {
        ReflectionHelpers.setStaticField(HomePageLoader.class, "instance", null);
        // Pointing the catalog at a fresh, empty temporary folder makes the first home load fail.
        System.setProperty(StandInServer.CATALOG_PROPERTY, folder.getRoot().getPath());
        MainActivity main;
        try {
            main = launch();
        } finally {
            // The property is cleared in finally, so the retry below and any later test read the
            // normal catalog again.
            System.clearProperty(StandInServer.CATALOG_PROPERTY);
        }
        View notice = main.findViewById(R.id.common_empty_view_noticeview);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertFalse(texts(main.findViewById(R.id.content_frame)).contains("雾城追踪"));
        main.findViewById(R.id.common_empty_view_refresh_tv).performClick();
        // Gives the retry request time to finish and the list time to be drawn.
        idle(1500);
        List<String> page = texts(main.findViewById(R.id.content_frame));
        assertTrue(page.toString(), page.containsAll(Arrays.asList("电影", "雾城追踪", "电视剧", "海港往事")));
    }

    @Test
    public void requestsBoundToAScreenOrItsPageEndWithThem() throws Exception {
        // The first launched MainActivity only serves as the Context for an intent that starts a
        // second one, whose lifecycle the controller can drive through to destroy.
        Intent main = new Intent(launch(), MainActivity.class);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        idle(500);
        final List<Integer> answers = new ArrayList<Integer>();
        HttpRequest.RequestListener listener = new HttpRequest.RequestListener() {
            @Override
            public void onStart(HttpRequest request) {
                // Sets the address just before sending, so both requests go to the same page.
                request.setUrl("http://pad.video.example/android_pad/index_1_2.json");
            }

            @Override
            public void onResponse(int state, String content, HttpRequest request) {
                // Every response state that reaches the listener is kept, and the test expects
                // none.
                answers.add(state);
            }
        };
        BaseFragment page = (BaseFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // One request is bound to the page fragment and one to the activity, and both are sent
        // just before the screen goes down.
        HttpRequest ofPage = page.createBinder(listener).executeAsync();
        HttpRequest ofScreen = screen.get().createBinder(listener).executeAsync();
        screen.pause().stop().destroy();
        // Waits long enough for a response to arrive, so an empty answers list shows that the
        // callbacks were dropped and not merely late.
        idle(1000);
        assertTrue(ofPage.isCancelled());
        assertTrue(ofScreen.isCancelled());
        assertEquals(new ArrayList<Integer>(), answers);
    }
}
