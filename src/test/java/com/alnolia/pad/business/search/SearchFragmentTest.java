/*
 * Tests searching from the action bar. Typing shows suggestions in a popup. Submitting opens the
 * result screen with per-category counts and a paged grid that loads more when scrolled to its
 * end. The keyword then appears in the popup's history, and a keyword with no match shows the
 * no-data view. submit builds the result activity from the intent the search key starts. shownGrid
 * finds the visible grid page whether the pages sit in the activity's own fragment manager or one
 * level down.
 */
package com.alnolia.pad.business.search;

import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static com.alnolia.pad.business.startup.StartupActivityTest.launch;
import static com.alnolia.pad.business.startup.StartupActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.search.po.SearchRecordPo;
import com.alnolia.pad.business.search.po.SearchSuggestionPo;
import com.cyvolio.kankan.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SearchFragmentTest {

    @Test
    public void typingSuggestsTitlesSubmittingShowsCountedTabsAndPagesAndTheKeywordIsInHistoryNextTime()
            throws Exception {
        MainActivity main = launch();
        EditText box = openSearch(main);
        box.setText("之");
        idle(1000);
        // popupItems reads the adapter, not the views, so items that are not laid out still count.
        assertTrue(popupItems().contains("山海之间"));

        SearchFragment result = submit(main, box);
        List<String> page = texts(result.findViewById(R.id.search_content));
        // Counts come per category; the 13 films are what the grid pages through below.
        assertTrue(page.toString(), page.containsAll(Arrays.asList("电影 13", "电视剧 1", "动漫 1")));
        GridView grid = (GridView) shownGrid(result).getView().findViewById(R.id.search_content_grd);
        // The first page holds 12 of the 13 films.
        assertEquals(12, grid.getCount());
        // Robolectric does not scroll on its own, so the last loaded item is selected and the
        // page's own scroll listener is told the scroll went idle; this is what triggers the next
        // page.
        grid.setSelection(11);
        idle(100);
        ((AbsListView.OnScrollListener) shownGrid(result)).onScrollStateChanged(grid,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle(1000);
        // The second page adds the remaining film, making 13.
        assertEquals(13, grid.getCount());

        box = openSearch(main);
        // With the box emptied, the popup lists the history, which now holds the submitted
        // keyword.
        box.setText("");
        idle(500);
        assertTrue(popupItems().contains("之"));
    }

    @Test
    public void aKeywordWithoutMatchShowsTheNoDataNotice() throws Exception {
        MainActivity main = launch();
        EditText box = openSearch(main);
        // No idle is needed first: submit idles 1.5 s itself after building the result screen.
        box.setText("无此片名");
        SearchFragment result = submit(main, box);
        assertEquals(View.VISIBLE, result.findViewById(R.id.search_content_nodata_view).getVisibility());
        assertTrue(texts(result.findViewById(R.id.search_content_nodata_view)).contains(
                result.getString(R.string.search_content_txt_nodata)));
    }

    private static EditText openSearch(MainActivity main) throws Exception {
        main.findViewById(R.id.actionbar_search).performClick();
        idle(500);
        return (EditText) main.findViewById(R.id.search_edt);
    }

    private static SearchFragment submit(MainActivity main, EditText box) throws Exception {
        // Simulates the keyboard's search key; the result screen is started as an activity and
        // built here from the intent main recorded.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchFragment result = AppTestRunner.opened(Robolectric.buildActivity(SearchFragment.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get());
        idle(1500);
        return result;
    }

    /** The titles and keywords that the search popup lists. */
    private static List<String> popupItems() {
        // The application's latest popup is the search popup that typing opened.
        ListAdapter adapter = ((ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.search_popup_lst)).getAdapter();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Suggestions give their title and history records their keyword; any other item type
            // is skipped.
            if (item instanceof SearchSuggestionPo) {
                items.add(((SearchSuggestionPo) item).title);
            } else if (item instanceof SearchRecordPo) {
                items.add(((SearchRecordPo) item).record);
            }
        }
        return items;
    }

    private static SearchGridFragment shownGrid(SearchFragment result) {
        // First looks among the activity's own fragments for a SearchGridFragment whose
        // user-visible hint is set, as a pager sets it on its current page. Then it looks one
        // level down in each fragment's child manager, and throws if neither holds one.
        for (Fragment page : result.getSupportFragmentManager().getFragments()) {
            if (page instanceof SearchGridFragment && page.getUserVisibleHint()) {
                return (SearchGridFragment) page;
            }
        }
        for (Fragment content : result.getSupportFragmentManager().getFragments()) {
            for (Fragment page : content.getChildFragmentManager().getFragments()) {
                if (page instanceof SearchGridFragment && page.getUserVisibleHint()) {
                    return (SearchGridFragment) page;
                }
            }
        }
        throw new AssertionError("no result page shown");
    }
}
