/*
 * Covers the play-history popup of the action bar. Playing titles writes records, which the popup
 * groups by day and which edit mode can delete one by one or clear. For a signed-in user the
 * records are the history server's: they are restored on the next start and refused under a
 * session the sign-in server did not issue. play opens a movie's detail page, presses play, runs
 * the player through its lifecycle and closes it. history opens the popup, reads its texts and
 * dismisses it, so every call reads a freshly opened popup.
 */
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
import android.widget.PopupWindow;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.detail.DetailFragmentTest;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.record.po.PlayRecordPo;
import com.alnolia.pad.business.user.account.UserManager;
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

import se.emilsjolander.sprinkles.SqlStatement;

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
        // The popup starts with the record count, the edit button and the first day heading; 共2条记录
        // counts the two plays above.
        assertEquals(Arrays.asList("共2条记录", "编辑", "今天"), shown.subList(0, 3));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("天光之城", "海港往事")));

        // A record opens its movie's page.
        tapItem(popup, "海港往事");
        // Only the started activity's class is checked; the detail screen is not built from the
        // intent.
        assertEquals(TransparentActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The popup is reopened and its content view fetched again before editing.
        main.findViewById(R.id.actionbar_history).performClick();
        idle(1000);
        popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        find(popup, "编辑").performClick();
        tapItem(popup, "海港往事");
        find(popup, "删除(1)").performClick();
        idle(1000);
        // With 海港往事 deleted the count drops to 1, and 天光之城 is the first row under 今天.
        assertEquals(Arrays.asList("共1条记录", "编辑", "今天", "天光之城"), texts(popup).subList(0, 4));

        find(popup, "编辑").performClick();
        // 清空 removes every record, after which the popup shows its empty notice.
        find(popup, "清空").performClick();
        idle(1000);
        assertTrue(texts(popup).toString(), texts(popup).contains("暂无播放记录"));
    }

    @Test
    public void aSignedInUsersRecordsAreTheHistoryServersAndAForgedSessionKeepsNone() throws Exception {
        MainActivity main = launch();
        play(main, "海港往事");
        // This login passes true, unlike the other login calls; 3.5 seconds lets it finish before
        // the second play.
        UserManager.getInstance().login("reader", "chunfeng123", true);
        idle(3500);
        play(main, "天光之城");
        idle(1000);
        // Signed in, the list is the account's: the record made before signing in stays apart.
        List<String> shown = history(main);
        assertTrue(shown.toString(), shown.contains("天光之城") && !shown.contains("海港往事"));

        // The next start, with the tablet's records gone, brings the account's back from the server.
        new SqlStatement("delete from playRecord").execute();
        AppTestRunner.newProcess();
        main = launch();
        // Two more seconds after launch give the server records time to arrive.
        idle(2000);
        shown = history(main);
        assertTrue(shown.toString(), shown.contains("天光之城"));

        // A session the sign-in server did not give is refused, and the report's record is dropped.
        UserManager.getInstance().getUser().sessionID = "forged";
        play(main, "海港往事");
        idle(1000);
        assertTrue(!history(main).contains("海港往事"));
    }

    @Test
    public void recordsAreGroupedByTheDayTheyWerePlayed() throws Exception {
        MainActivity main = launch();
        long now = System.currentTimeMillis();
        // Subtracting 86400000 ms gives a time one day back, and subtracting 259200000 ms gives
        // three days back, which the popup groups under 更早.
        long[] playtimes = {now, now - 24 * 3600 * 1000L, now - 3 * 24 * 3600 * 1000L};
        String[] titles = {"长河落日", "雾城追踪", "最后的列车"};
        for (int i = 0; i < 3; i++) {
            // Records are saved straight to the table without playing. They differ in their ids
            // (1001+i and 1001001+i*1000), title and play time, and every other argument is the
            // same for all three.
            PlayRecordPo po = PlayRecordPo.newInstance("report", 1001 + i, 0, 0, titles[i], 1, 60000, 0, 0,
                    playtimes[i], 1001001 + i * 1000, "", "1", 0, "1", null, false);
            po.flag = 1;
            po.save();
        }
        List<String> shown = history(main);
        // Positions 0 and 1 hold the count and the edit button, so the first heading and its first
        // record sit at 2 and 3.
        assertEquals(Arrays.asList("今天", "长河落日"), shown.subList(2, 4));
        // Each older title is preceded directly by its day heading.
        assertEquals("昨天", shown.get(shown.indexOf("雾城追踪") - 1));
        assertEquals("更早", shown.get(shown.indexOf("最后的列车") - 1));
    }

    /** What the history popup of the action bar shows. */
    private static List<String> history(MainActivity main) throws Exception {
        main.findViewById(R.id.actionbar_history).performClick();
        idle(1000);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> shown = texts(popup.getContentView());
        // Dismissing here makes the next call read a newly opened popup, not this one.
        popup.dismiss();
        return shown;
    }

    private static void play(MainActivity main, String title) throws Exception {
        TransparentActivity detail = DetailFragmentTest.openFromHome(main, title);
        detail.findViewById(R.id.play).performClick();
        Intent intent = Shadows.shadowOf(detail).getNextStartedActivity();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        idle(1000);
        // After a second of play the player goes through pause, stop and destroy, as when a user
        // leaves it, and only then does the detail page close.
        player.pause().stop().destroy();
        detail.finish();
    }
}
