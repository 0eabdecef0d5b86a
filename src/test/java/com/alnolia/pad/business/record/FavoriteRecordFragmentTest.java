/*
 * Checks favourites in the User Center. A movie favourited on its detail page appears in the
 * favourites grid and leaves it when deleted in edit mode. For a signed-in user, a favourite comes
 * back after signing out and in again. Both tests open the detail page through
 * DetailFragmentTest.openFromHome. Both reach the grid through openFavourites, which clicks the
 * action-bar user button and builds the started TransparentActivity by hand.
 */
package com.alnolia.pad.business.record;

import static com.alnolia.pad.business.startup.StartupActivityTest.find;
import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static com.alnolia.pad.business.startup.StartupActivityTest.launch;
import static com.alnolia.pad.business.startup.StartupActivityTest.tapItem;
import static com.alnolia.pad.business.startup.StartupActivityTest.texts;
import static org.junit.Assert.assertTrue;


import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.detail.DetailFragmentTest;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.framework.TransparentActivity;
import com.cyvolio.kankan.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class FavoriteRecordFragmentTest {

    @Test
    public void aMovieFavouritedOnItsPageIsInTheFavouritesGridUntilDeleted() throws Exception {
        MainActivity main = launch();
        TransparentActivity detail = DetailFragmentTest.openFromHome(main, "海港往事");
        detail.findViewById(R.id.favorite).performClick();
        // Only the favourite click happens between opening and finishing the page; the result is
        // checked afterwards through the User Center.
        detail.finish();

        TransparentActivity center = openFavourites(main);
        List<String> shown = texts(center.findViewById(R.id.user_center_content));
        assertTrue(shown.toString(), shown.contains("海港往事"));

        find(center.findViewById(R.id.user_center_content), "编辑").performClick();
        tapItem(center.findViewById(R.id.user_center_content), "海港往事");
        // The bracketed count in 删除(1) follows the selection, so this label exists only after
        // tapItem has selected the one movie.
        find(center.findViewById(R.id.user_center_content), "删除(1)").performClick();
        idle(1000);
        assertTrue(!texts(center.findViewById(R.id.user_center_content)).contains("海港往事"));
    }

    @Test
    public void aSignedInUsersFavouriteComesBackFromTheServerWhenSignedInAgain() throws Exception {
        MainActivity main = launch();
        UserManager.getInstance().login("reader", "chunfeng123", false);
        // 3.5 seconds lets the login finish before the favourite is made, so the favourite belongs
        // to the account.
        idle(3500);
        TransparentActivity detail = DetailFragmentTest.openFromHome(main, "海港往事");
        detail.findViewById(R.id.favorite).performClick();
        idle(1000);
        detail.finish();
        // The account signs out and back in with the same credentials; the favourite must then
        // show again for the test to pass.
        UserManager.getInstance().logout();
        idle(1000);
        UserManager.getInstance().login("reader", "chunfeng123", false);
        idle(3500);
        List<String> shown = texts(openFavourites(main).findViewById(R.id.user_center_content));
        assertTrue(shown.toString(), shown.contains("海港往事"));
    }

    /** Opens the User Center from the action bar, on its favourites tab. */
    private static TransparentActivity openFavourites(MainActivity main) throws Exception {
        main.findViewById(R.id.actionbar_user).performClick();
        // The User Center is built from the intent main recorded for the user button and passed
        // through AppTestRunner.opened before use.
        TransparentActivity center = AppTestRunner.opened(Robolectric.buildActivity(TransparentActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get());
        idle(500);
        // The tab is chosen after half a second of layout; the second that follows lets the
        // favourites grid load.
        center.findViewById(R.id.tab_favorite).performClick();
        idle(1000);
        return center;
    }
}
