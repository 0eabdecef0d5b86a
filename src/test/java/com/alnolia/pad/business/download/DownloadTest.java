/*
 * Runs downloads end to end. It ticks episodes in a detail page's download choice and checks the
 * task and group rows in DownloadRepository, the running count in the navigation bar and the
 * status-bar notification. It then pauses, resumes, plays and deletes tasks from the local videos
 * page. Tasks are looked up again by episode id before their task ids are used. Statuses and sizes
 * are read by position in the page's flat text list, next to the episode number they belong to.
 */
package com.alnolia.pad.business.download;

import static com.alnolia.pad.business.startup.StartupActivityTest.find;
import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static com.alnolia.pad.business.startup.StartupActivityTest.launch;
import static com.alnolia.pad.business.startup.StartupActivityTest.tapItem;
import static com.alnolia.pad.business.startup.StartupActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alnolia.mediaserver.MediaServerProxy;
import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.detail.DetailFragmentTest;
import com.alnolia.pad.business.download.manager.DownloadRepository;
import com.alnolia.pad.business.download.manager.DownloadTaskManager;
import com.alnolia.pad.business.download.manager.DownloadTaskPo;
import com.alnolia.pad.business.download.notification.DownloadNotificationService;
import com.alnolia.pad.business.download.selection.DownloadSelectionFragment;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.framework.TransparentActivity;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class DownloadTest {

    @Test
    public void twoEpisodesDownloadInOneGroupPauseResumePlayAndDelete() throws Exception {
        MainActivity main = launch();
        TransparentActivity detail = DetailFragmentTest.openFromHome(main, "海港往事");
        View selection = openSelection(detail);
        // Ticks episodes 1 and 2 in the choice grid, then picks 标清 and starts the download.
        tapItem(selection, "1");
        tapItem(selection, "2");
        find(selection, "标清").performClick();
        find(selection, "下载").performClick();
        idle(200);
        List<DownloadTaskPo> tasks = DownloadRepository.getInstance().listTasksByGroup("1009");
        assertEquals(2, tasks.size());
        // The 标清 choice is stored on the task as profile 2.
        assertEquals(2, tasks.get(0).profile);
        // Each task has its file's size from the start, and the group their sum.
        assertEquals(1048576, tasks.get(0).file_size);
        // The group holds both tasks: 2 × 1048576 = 2097152.
        assertEquals(2097152, DownloadRepository.getInstance().findGroup("1009").size);
        // A sync while the media service is disconnected keeps the records.
        MediaServerProxy.MediaServiceListener service =
                ReflectionHelpers.getField(DownloadTaskManager.getInstance(), "serviceListener");
        service.onServiceDisconntected();
        // The sync runs between the two events, and both task rows must still be there afterwards.
        DownloadTaskManager.getInstance().syncTasks();
        service.onServiceConntected();
        assertEquals(2, DownloadRepository.getInstance().listTasksByGroup("1009").size());
        // The navigation bar counts the running tasks; the status bar shows the download.
        main.findViewById(R.id.local_videos).performClick();
        idle(500);
        // Both new tasks are running, so the counter reads 2.
        assertEquals("2", ((TextView) main.findViewById(R.id.downloading_task_num)).getText().toString());
        Intent started;
        // Skips the other services the app started until the notification service's intent comes
        // up.
        do {
            started = Shadows.shadowOf(main.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(DownloadNotificationService.class.getName()));
        // The service is built from that intent and given one start command with no flags and
        // start id 1.
        Robolectric.buildService(DownloadNotificationService.class, started).create().startCommand(0, 1);
        // Sleeps half a second of real time, not a looper idle, before the posted notifications
        // are read.
        Thread.sleep(500);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        // The RemoteViews are inflated against the activity so that their texts can be read.
        assertTrue(texts(notification.contentView.apply(main, null)).contains(main.getString(R.string.download_progress)));
        // Tapping the notification opens the local videos page, named by the fragment extra.
        assertEquals("local_fragment", Shadows.shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("fragment"));

        // The group opens its tasks; a running one pauses and resumes on a tap, the other finishes.
        tapItem(main.findViewById(R.id.content_frame), "海港往事");
        idle(300);
        View page = main.findViewById(R.id.content_frame);
        List<String> shown = texts(page);
        // In the page's text list, each task's status label comes just before its episode number.
        assertEquals("下载中", shown.get(shown.indexOf("1") - 1));
        tapItem(page, "1");
        // Polls for up to 40 × 250 ms = 10 s until the text after episode 2, its size, reads 1.0M,
        // the full 1048576 bytes.
        for (int i = 0; i < 40 && !"1.0M".equals(texts(page).get(texts(page).indexOf("2") + 1)); i++) {
            idle(250);
        }
        shown = texts(page);
        assertEquals("暂停中", shown.get(shown.indexOf("1") - 1));
        assertEquals("1.0M", shown.get(shown.indexOf("2") + 1));
        // A second tap resumes the paused task; the 2.5 s idle lets its status change back.
        tapItem(page, "1");
        idle(2500);
        shown = texts(page);
        assertEquals("下载中", shown.get(shown.indexOf("1") - 1));

        // A finished task plays through the local media server.
        tapItem(page, "2");
        Intent play = Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        DownloadTaskPo second = DownloadRepository.getInstance().findTaskByEpisodeId(tasks.get(1).episode_id);
        String name = DownloadTaskManager.getInstance().getTaskInfoById(second.task_id).fileName;
        // The video view's private uri field holds the address the player gave it.
        Object uri = ReflectionHelpers.getField(player.findViewById(R.id.video_view), "uri");
        // The address uses the loopback media server's port, then /.movies/, the task id and the
        // URI-encoded file name.
        assertEquals("http://127.0.0.1:" + MediaServerProxy.instance().getHttpListenPort() + "/.movies/"
                + second.task_id + "/" + Uri.encode(name), String.valueOf(uri));

        // Delete removes the chosen task from the list, the database and the download folder.
        DownloadTaskPo first = DownloadRepository.getInstance().findTaskByEpisodeId(tasks.get(0).episode_id);
        // The task's file name is resolved under external storage so the test can check afterwards
        // that the file is gone.
        File file = new File(Environment.getExternalStorageDirectory(),
                DownloadTaskManager.getInstance().getTaskInfoById(first.task_id).fileName);
        assertTrue(file.exists());
        // Edit mode turns taps into selection, and the delete button's label carries the number of
        // chosen tasks, here 1.
        find(page, "编辑").performClick();
        idle(500);
        tapItem(page, "1");
        find(page, "删除(1)").performClick();
        idle(2500);
        // Episode 1 no longer appears, one task remains in the group, and its file is gone.
        assertFalse(texts(page).toString(), texts(page).contains("1"));
        assertEquals(1, DownloadRepository.getInstance().listTasksByGroup("1009").size());
        assertFalse(file.exists());
    }

    @Test
    public void aFilmsDownloadChoiceListsItsEpisodeUnderItsMonth() throws Exception {
        View selection = openSelection(DetailFragmentTest.openFromHome("雾城追踪"));
        List<String> shown = texts(selection);
        // A single film still gets a month tab, 01, holding its one episode, 1.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("01", "1", "下载")));
    }

    /** Taps the detail page's download button and returns the download choice it opens. */
    private static View openSelection(TransparentActivity detail) throws Exception {
        detail.findViewById(R.id.download).performClick();
        idle(1000);
        View selection = null;
        // Returns null if no DownloadSelectionFragment is attached; if there are several, the last
        // one listed wins.
        for (Fragment page : detail.getSupportFragmentManager().getFragments()) {
            if (page instanceof DownloadSelectionFragment) {
                selection = page.getView();
            }
        }
        return selection;
    }
}
