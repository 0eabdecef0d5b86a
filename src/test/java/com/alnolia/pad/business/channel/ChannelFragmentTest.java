package com.alnolia.pad.business.channel;

import static com.alnolia.pad.business.startup.StartupActivityTest.find;
import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static com.alnolia.pad.business.startup.StartupActivityTest.launch;
import static com.alnolia.pad.business.startup.StartupActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.detail.DetailFragment;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.framework.data.commonpo.MoviePo;
import com.cyvolio.kankan.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ChannelFragmentTest {

    @Test
    public void channelTabShowsItsMoviesLoadsPageTwoAtTheEndAndOpensADetailPage() throws Exception {
        MainActivity main = openChannel("电影");
        // 47 movies in the catalog's movie channel, 42 a page, newest first.
        GridView grid = grid(main);
        assertEquals(42, grid.getCount());
        assertEquals("长河落日", ((MoviePo) grid.getItemAtPosition(0)).title);
        // Selecting the last item of the first page and then reporting an idle scroll state is
        // what asks the fragment for the next page; the short idle lets the selection settle
        // first.
        grid.setSelection(41);
        idle(100);
        page(main).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle(1000);
        // The second page adds the remaining five movies: 42 + 5 = 47, with the oldest one last.
        assertEquals(47, grid.getCount());
        assertEquals("东河密码", ((MoviePo) grid.getItemAtPosition(46)).title);

        // The click uses the first visible child and its adapter position, so the id compared
        // below is the id of the movie actually clicked.
        grid.performItemClick(grid.getChildAt(0), grid.getFirstVisiblePosition(), 0);
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        // The detail page opens as a fragment named in the intent, with the movie id in its
        // argument bundle.
        assertEquals(DetailFragment.class.getName(), detail.getStringExtra("fragment_class"));
        assertEquals(((MoviePo) grid.getItemAtPosition(grid.getFirstVisiblePosition())).id,
                detail.getBundleExtra("fragment_args").getInt("movieid"));
    }

    @Test
    public void sortTabAndFilterValueChangeTheListAndAGenreWithoutMoviesShowsTheEmptyView() throws Exception {
        MainActivity main = openChannel("电影");
        // The channel_good sort tab reorders the list, so a different movie comes first.
        main.findViewById(R.id.channel_good).performClick();
        idle(1000);
        assertEquals("红城边缘", ((MoviePo) grid(main).getItemAtPosition(0)).title);

        View filter = main.findViewById(R.id.classification2);
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        // The filter values open in a popup window, found through the application's shadow as the
        // latest one shown.
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        find(popup, "香港").performClick();
        idle(1000);
        GridView grid = grid(main);
        // Only twelve movies match the 香港 filter value, so all of them fit on one page.
        assertEquals(12, grid.getCount());
        assertEquals("西风边缘", ((MoviePo) grid.getItemAtPosition(0)).title);

        find(main.findViewById(R.id.channel_filter_param_ll2), "战争").performClick();
        idle(1000);
        // A genre with no movies under the current filters hides the grid and shows the
        // channel_empty text instead.
        assertEquals(View.GONE, grid(main).getVisibility());
        assertTrue(texts(page(main).getView()).contains(main.getString(R.string.channel_empty)));
    }

    @Test
    public void theVipChannelListsThePaidMoviesFromTheVipService() throws Exception {
        MainActivity main = openChannel("会员");
        GridView grid = grid(main);
        assertEquals(1, grid.getCount());
        assertEquals("星际来信", ((MoviePo) grid.getItemAtPosition(0)).title);
        // The paid movie's cell shows its vip_mark badge.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.vip_mark).getVisibility());
    }

    /**
     * Launches the main activity, clicks the channel icon with the given title, and idles 1.5 s so
     * the channel's first page loads.
     */
    private static MainActivity openChannel(String title) throws Exception {
        MainActivity main = launch();
        find(main.findViewById(R.id.channel_icon_container), title).performClick();
        idle(1500);
        return main;
    }

    /** The page the pager shows. */
    private static ChannelContentFragment page(MainActivity main) {
        for (Fragment channel : main.getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : channel.getChildFragmentManager().getFragments()) {
                // The pager can hold several channel pages at once; the user-visible hint picks
                // the one on screen.
                if (fragment instanceof ChannelContentFragment && fragment.getUserVisibleHint()) {
                    return (ChannelContentFragment) fragment;
                }
            }
        }
        // Fails the test rather than returning null when no page is showing.
        throw new AssertionError("no channel page shown");
    }

    private static GridView grid(MainActivity main) {
        // Looked up afresh on each call, because a sort or filter change can rebuild the page's
        // views.
        return (GridView) page(main).getView().findViewById(R.id.channel_gridView);
    }
}
