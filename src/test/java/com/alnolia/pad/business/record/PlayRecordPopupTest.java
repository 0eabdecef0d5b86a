package com.alnolia.pad.business.record;

import static com.alnolia.pad.business.startup.StartupActivityTest.find;
import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static com.alnolia.pad.business.startup.StartupActivityTest.launch;
import static com.alnolia.pad.business.startup.StartupActivityTest.tapItem;
import static com.alnolia.pad.business.startup.StartupActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.detail.DetailFragmentTest;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.framework.TransparentActivity;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PlayRecordPopupTest {

    @Test
    public void playedVideosAreListedUnderTodayAndCanBeDeletedAndCleared() throws Exception {
        MainActivity main = launch();
        play(main, "海港往事");
        play(main, "天光之城");
        main.findViewById(R.id.actionbar_history).performClick();
        idle(1000);
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> shown = texts(popup);
        assertEquals(Arrays.asList("共2条记录", "编辑", "今天"), shown.subList(0, 3));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("天光之城", "海港往事")));

        // A record opens its movie's page.
        tapItem(popup, "海港往事");
        assertEquals(TransparentActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.actionbar_history).performClick();
        idle(1000);
        popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        find(popup, "编辑").performClick();
        tapItem(popup, "海港往事");
        find(popup, "删除(1)").performClick();
        idle(1000);
        assertEquals(Arrays.asList("共1条记录", "编辑", "今天", "天光之城"), texts(popup).subList(0, 4));

        find(popup, "编辑").performClick();
        find(popup, "清空").performClick();
        idle(1000);
        assertTrue(texts(popup).toString(), texts(popup).contains("暂无播放记录"));
    }

    private static void play(MainActivity main, String title) throws Exception {
        View item = (View) find(main.findViewById(R.id.content_frame), title).getParent();
        item.findViewById(R.id.homepage_list_line_item_poster).performClick();
        TransparentActivity detail = DetailFragmentTest.open(Shadows.shadowOf(main).getNextStartedActivity());
        detail.findViewById(R.id.play).performClick();
        Intent intent = Shadows.shadowOf(detail).getNextStartedActivity();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        idle(1000);
        player.pause().stop().destroy();
        detail.finish();
    }
}
