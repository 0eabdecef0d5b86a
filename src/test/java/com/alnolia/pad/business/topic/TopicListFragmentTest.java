/*
 * Drives the topic screens end to end: from the main screen's tab labelled 专题 to the topic list,
 * into the paged TopicActivity, on to a movie's detail, and separately the SingleTopicActivity
 * opened by an id. Each test starts from launch(). Robolectric records a started intent instead of
 * opening its screen, so each next screen is built by hand from the intent the previous one
 * started. The expected text lists are compared whole and in order, so they follow the exact data
 * the app is served.
 */
package com.alnolia.pad.business.topic;

import static com.alnolia.pad.business.startup.StartupActivityTest.find;
import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static com.alnolia.pad.business.startup.StartupActivityTest.launch;
import static com.alnolia.pad.business.startup.StartupActivityTest.tapItem;
import static com.alnolia.pad.business.startup.StartupActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.detail.DetailFragment;
import com.alnolia.pad.business.homepage.MainActivity;
import com.cyvolio.kankan.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TopicListFragmentTest {

    @Test
    public void theTopicsTabListsTheTopicsOpensOneAndStepsToTheLastWhichHasNoNext() throws Exception {
        MainActivity main = launch();
        find(main.findViewById(R.id.channel_icon_container), "专题").performClick();
        // The idle runs before the frame is read, so the list is read after the work the tab click
        // started has run.
        idle(1500);
        assertEquals(Arrays.asList("悬疑之夜", "家的故事", "周末看什么"), texts(main.findViewById(R.id.content_frame)));

        tapItem(main.findViewById(R.id.content_frame), "家的故事");
        // getNextStartedActivity hands back the recorded intent and consumes it, so this call must
        // come before anything else reads the started intents of main.
        TopicActivity topics = AppTestRunner.opened(Robolectric.buildActivity(TopicActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get());
        idle(1500);
        View page = shown(topics);
        // texts returns every text under the view in order, and each movie gives its title and
        // then its score, so these eight entries are four movies.
        assertEquals(Arrays.asList("海港往事", "6.9", "迷途人生", "7.7", "风起江南", "8.1", "山海之间", "8.1"),
                texts(page.findViewById(R.id.topic_movie_container)));
        // The next button shows here because 家的故事 is not the last of the three topics listed.
        assertEquals(View.VISIBLE, page.findViewById(R.id.topic_ib_next).getVisibility());

        page.findViewById(R.id.topic_ib_next).performClick();
        idle(1500);
        page = shown(topics);
        assertEquals(Arrays.asList("周末大冒险", "8.5", "机甲少年", "7.3", "深海探秘", "8.9"),
                texts(page.findViewById(R.id.topic_movie_container)));
        // After one step the pager shows the third and last topic, so its next button is GONE
        // rather than only hidden.
        assertEquals(View.GONE, page.findViewById(R.id.topic_ib_next).getVisibility());

        ((View) find(page, "机甲少年").getParent()).findViewById(R.id.topic_movie_iv_poster).performClick();
        // The poster click opens the detail through an intent that names the fragment class and
        // carries its arguments in a bundle, here movieid 1017.
        Intent detail = Shadows.shadowOf(topics).getNextStartedActivity();
        assertEquals(DetailFragment.class.getName(), detail.getStringExtra("fragment_class"));
        assertEquals(1017, detail.getBundleExtra("fragment_args").getInt("movieid"));
    }

    @Test
    public void aSingleTopicOpenedByIdShowsItsMoviesAndAnUnknownIdTheEmptyView() throws Exception {
        MainActivity main = launch();
        // single builds a fresh SingleTopicActivity for each call, so the two lookups on one main
        // screen do not share a page.
        List<String> movies = texts(single(main, "301").findViewById(R.id.topic_movie_container));
        assertEquals(Arrays.asList("雾城追踪", "6.9", "无声证人", "8.9", "最后的列车", "7.3"), movies);
        assertEquals(View.VISIBLE, single(main, "999").findViewById(R.id.common_empty_view_noticeview).getVisibility());
    }

    /**
     * Starts the topic screen through its own static launch, then builds the activity from the
     * intent that was recorded and waits for its movies before returning it.
     */
    private static SingleTopicActivity single(MainActivity main, String id) throws Exception {
        SingleTopicActivity.launch(main, id);
        SingleTopicActivity topic = AppTestRunner.opened(Robolectric.buildActivity(SingleTopicActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get());
        idle(1000);
        return topic;
    }

    /** The topic page that the pager shows. */
    private static View shown(FragmentActivity topics) {
        // The pager keeps more pages than the one shown as fragments, so only the first fragment
        // whose user-visible hint is set counts as the page on screen; if none has it, the test
        // fails here.
        for (Fragment page : topics.getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                return page.getView();
            }
        }
        throw new AssertionError("no topic shown");
    }
}
