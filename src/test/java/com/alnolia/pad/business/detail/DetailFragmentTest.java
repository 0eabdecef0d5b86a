package com.alnolia.pad.business.detail;

import static com.alnolia.pad.business.startup.StartupActivityTest.find;
import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static com.alnolia.pad.business.startup.StartupActivityTest.launch;
import static com.alnolia.pad.business.startup.StartupActivityTest.tapItem;
import static com.alnolia.pad.business.startup.StartupActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.homepage.HomePageLoader;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.record.RecordPresenter;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.framework.TransparentActivity;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.PlayerActivity;
import com.cyvolio.player.data.PlayerDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class DetailFragmentTest {

    @Test
    public void aSeriesShowsItsInfoEpisodesAndRecommendationsAndPlayHandsItsEpisodesToThePlayer() throws Exception {
        TransparentActivity detail = openFromHome("海港往事");
        List<String> page = texts(detail.findViewById(R.id.content_frame));
        // Passing the text list as the message shows every text on the page when an item is
        // missing; 11 集全 and the numbers 1 and 11 come from the episode list.
        assertTrue(page.toString(), page.containsAll(Arrays.asList("海港往事", "简　介：海港往事的故事。", "11 集全",
                "1", "11", "猜你喜欢", "青石巷", detail.getString(R.string.play_now))));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.download).getVisibility());

        // A user not logged in keeps favourites on the tablet.
        RecordPresenter records = new RecordPresenter();
        detail.findViewById(R.id.favorite).performClick();
        // 1009 is the series' movie id. The second click removes the record again, so the toggle
        // leaves no state behind.
        assertTrue(records.hasFavoriteRecord(1009));
        detail.findViewById(R.id.favorite).performClick();
        assertTrue(!records.hasFavoriteRecord(1009));

        detail.findViewById(R.id.share).performClick();
        // Share offers the WeChat choices.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE,
                ShadowDialog.getLatestDialog().findViewById(R.id.share_image_btn_weixin).getVisibility());
        // Dismissed so that later calls to getLatestDialog do not find this dialog still open.
        ShadowDialog.getLatestDialog().dismiss();

        detail.findViewById(R.id.play).performClick();
        // Play starts the player activity; the episode list is checked through PlayerDataManager
        // rather than through the intent.
        Intent player = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        PlayerDataManager.DataInfo playing = PlayerDataManager.getInstance().getDataInfo();
        // All eleven episodes are handed over, with index 0, the first episode, as the one to
        // play.
        assertEquals(11, playing.mEpisodeList.getEpisodeCount());
        assertEquals(0, playing.mEpisodeIndex);
    }

    @Test
    public void aVarietyShowListsItsEpisodesByMonth() throws Exception {
        // From the variety channel's grid.
        MainActivity main = launch();
        find(main.findViewById(R.id.channel_icon_container), "综艺").performClick();
        idle(1500);
        // Taps the grid cell showing this title; open then builds the detail activity from the
        // intent that tap started.
        tapItem(main.findViewById(R.id.content_frame), "周末大冒险");
        TransparentActivity detail = open(main);
        List<String> page = texts(detail.findViewById(R.id.content_frame));
        // Variety episodes are grouped in month tabs for 2014. The latest month, 03, is selected
        // at first, so its dates show and January's do not.
        assertTrue(page.toString(), page.containsAll(Arrays.asList("更新至 10 期", "2014", "03", "02", "01",
                "2014-03-01", "2014-03-08")));
        assertTrue(page.toString(), !page.contains("2014-01-01"));
        // The play button plays the episode chosen in a month tab (the tenth, second in its tab).
        tapItem(detail.findViewById(R.id.content_frame), "2014-03-08");
        detail.findViewById(R.id.play).performClick();
        // The index counts over all episodes, not over the tab: 2014-03-08 is the tenth episode,
        // so its index is 9.
        assertEquals(9, PlayerDataManager.getInstance().getDataInfo().mEpisodeIndex);
        find(detail.findViewById(R.id.episode_month_rg), "01").performClick();
        // Switching to the 01 tab replaces the dates shown with January's.
        idle(100);
        page = texts(detail.findViewById(R.id.content_frame));
        assertTrue(page.toString(), page.containsAll(Arrays.asList("2014-01-01", "2014-01-22")));
        assertTrue(page.toString(), !page.contains("2014-03-01"));
    }

    @Test
    public void aPricedMovieAsksItsAuthorityAndOffersOnlyATrialToAUserNotLoggedIn() throws Exception {
        TransparentActivity detail = openFromHome("星际来信");
        List<String> page = texts(detail.findViewById(R.id.content_frame));
        // A priced movie offers play_try instead of play_now to a user who is not logged in.
        assertTrue(page.toString(), page.containsAll(Arrays.asList("星际来信", detail.getString(R.string.play_try))));
        assertTrue(page.toString(), !page.contains(detail.getString(R.string.play_now)));
        // Only free videos offer a download.
        assertEquals(View.GONE, detail.findViewById(R.id.download).getVisibility());
    }

    @Test
    public void aSignedInUserPlaysAPricedMovieFromItsLicenceOnlyOnceGivenTheRight() throws Exception {
        TransparentActivity detail = openFromHome("星际来信");
        UserManager.getInstance().login("reader", "chunfeng123", false);
        idle(3500);
        assertTrue(UserManager.getInstance().isLoggedIn());
        // Signed in without the right: still a trial.
        detail.finish();
        // The finished page is rebuilt from its own intent, so the play button reflects the new
        // login state.
        detail = open(detail.getIntent());
        assertEquals(detail.getString(R.string.play_try), ((TextView) detail.findViewById(R.id.play)).getText().toString());

        // Another account's right is not the reader's.
        StandInServer.grant("30018", 2001);
        detail.finish();
        detail = open(detail.getIntent());
        assertEquals(detail.getString(R.string.play_try), ((TextView) detail.findViewById(R.id.play)).getText().toString());

        // With the right granted to the reader's account, the rebuilt page offers play_now, and
        // play opens the player with the movie as a single episode.
        StandInServer.grant("30017", 2001);
        detail.finish();
        detail = open(detail.getIntent());
        assertEquals(detail.getString(R.string.play_now), ((TextView) detail.findViewById(R.id.play)).getText().toString());
        detail.findViewById(R.id.play).performClick();
        assertEquals(PlayerActivity.class.getName(),
                Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, PlayerDataManager.getInstance().getDataInfo().mEpisodeList.getEpisodeCount());
    }

    public static TransparentActivity openFromHome(String title) throws Exception {
        // HomePageLoader keeps its instance in a static field; clearing it makes the launched home
        // page load its data again.
        ReflectionHelpers.setStaticField(HomePageLoader.class, "instance", null);
        return openFromHome(launch(), title);
    }

    /** Taps the movie's poster on the main screen's home page and opens its page. */
    public static TransparentActivity openFromHome(MainActivity main, String title) throws Exception {
        // The title text sits inside the list item, so its parent is the item that holds the
        // poster.
        View item = (View) find(main.findViewById(R.id.content_frame), title).getParent();
        item.findViewById(R.id.homepage_list_line_item_poster).performClick();
        return open(main);
    }

    private static TransparentActivity open(MainActivity main) throws Exception {
        return open(Shadows.shadowOf(main).getNextStartedActivity());
    }

    /**
     * Builds the activity through create, start and resume with setup, and passes it through
     * AppTestRunner.opened. It then idles 2 s so the page's data can load.
     */
    public static TransparentActivity open(Intent intent) throws Exception {
        TransparentActivity detail = AppTestRunner.opened(
                Robolectric.buildActivity(TransparentActivity.class, intent).setup().get());
        idle(2000);
        return detail;
    }
}
