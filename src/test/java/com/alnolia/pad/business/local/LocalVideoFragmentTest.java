/*
 * Exercises the local videos page end to end. It writes sized empty files onto the shadow external
 * storage, triggers a scan, and checks which names and sizes appear. It also checks that a rescan
 * stores each file once in the LocalVideo table and that a tap starts PlayerActivity. Further
 * steps check that leaving the player saves a position, that edit and delete remove both file and
 * row, and that a file opened by another app through PlayerExportActivity joins the list. All
 * steps share one MainActivity and one database, so each later row count includes what earlier
 * steps left.
 */
package com.alnolia.pad.business.local;

import static com.alnolia.pad.business.startup.StartupActivityTest.find;
import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static com.alnolia.pad.business.startup.StartupActivityTest.launch;
import static com.alnolia.pad.business.startup.StartupActivityTest.tapItem;
import static com.alnolia.pad.business.startup.StartupActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.local.po.LocalPlayRecordPo;
import com.alnolia.pad.business.local.po.LocalVideoPo;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.PlayerActivity;
import com.cyvolio.player.PlayerExportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.sprinkles.Query;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LocalVideoFragmentTest {

    @Test
    public void theScanListsTheDevicesVideosOutsideNomediaFoldersAndATapPlaysOneAndDeleteRemovesIt() throws Exception {
        // Every file goes under the external storage root, which the scan walks.
        File root = Environment.getExternalStorageDirectory();
        // 2621440 bytes is 2.5 × 1048576, which the list shows as 2.5M; the 1048576-byte files
        // show as 1M.
        File seaside = write(new File(root, "Movies/海边.mp4"), 2621440);
        File night = write(new File(root, "Download/夜航.avi"), 1048576);
        // A zero-length .nomedia marker in the folder is what keeps secret.mp4 beside it out of
        // the list.
        write(new File(root, "hidden/.nomedia"), 0);
        write(new File(root, "hidden/secret.mp4"), 1048576);
        // A clip of 15 seconds and 1 MB is left out.
        File clip = write(new File(root, "DCIM/短片.mp4"), 1048576);
        // The shadow's metadata is keyed by absolute path, so it must match the path the scan
        // hands to the retriever; only this file gets a duration.
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        MainActivity main = launch();
        main.findViewById(R.id.local_videos).performClick();
        idle(1000);
        main.findViewById(R.id.local_tab_my_video).performClick();
        idle(1000);
        View page = main.findViewById(R.id.content_frame);
        main.findViewById(R.id.local_video_action_scan).performClick();
        // Three seconds lets the scan finish and the list refresh before its texts are read.
        idle(3000);
        List<String> shown = texts(page);
        // Passing shown.toString() as the message prints every visible text when one of the names
        // is missing.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("海边.mp4", "2.5M", "夜航.avi", "1M")));
        assertFalse(shown.toString(), shown.contains("secret.mp4"));
        assertFalse(shown.toString(), shown.contains("短片.mp4"));
        // The storage bar: the tablet's 8 GB less this app's downloads and the 4 GB free, then those, then the free.
        assertEquals("4.0G", ((TextView) main.findViewById(R.id.tv_storage_other)).getText().toString());
        assertEquals("4.0G", ((TextView) main.findViewById(R.id.tv_storage_free)).getText().toString());

        // A rescan adds a new file, and lists each file once.
        write(new File(root, "DCIM/新片.mkv"), 1048576);
        main.findViewById(R.id.local_video_action_scan).performClick();
        idle(3000);
        assertTrue(texts(page).contains("新片.mkv"));
        // Three rows remain: 海边, 夜航 and 新片. The nomedia file and the short clip were never stored,
        // and the rescan did not add 海边 or 夜航 a second time.
        assertEquals(3, Query.many(LocalVideoPo.class, "select * from LocalVideo", new Object[0]).get().asList().size());

        // A tap plays the file; leaving keeps where it was left.
        tapItem(page, "海边.mp4");
        // The shadow only records the started intent, so the player is built by hand from it.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        idle(1000);
        // The position is read only after pause, stop and destroy have run, the lifecycle a user
        // leaving the player goes through. findByPath looks the record up by the file's path.
        player.pause().stop().destroy();
        assertTrue(LocalPlayRecordPo.findByPath(seaside.getPath()).position > 0);

        // Delete removes the chosen file and its row.
        main.findViewById(R.id.local_video_action_edit).performClick();
        tapItem(page, "夜航.avi");
        main.findViewById(R.id.local_video_action_delete).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        idle(2000);
        assertFalse(night.exists());
        assertFalse(texts(page).contains("夜航.avi"));
        // Two rows are left, 海边 and 新片.
        assertEquals(2, Query.many(LocalVideoPo.class, "select * from LocalVideo", new Object[0]).get().asList().size());

        // A file another app opens with the player joins the list.
        File opened = write(new File(root, "Download/外来.mp4"), 1048576);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(opened), "video/mp4");
        // Resolving against the package manager fills in the component this app registers for
        // viewing video/mp4, so the intent is explicit when the activity is built.
        view.setComponent(view.resolveActivity(main.getPackageManager()));
        Robolectric.buildActivity(PlayerExportActivity.class, view).setup();
        idle(500);
        assertTrue(texts(page).contains("外来.mp4"));
    }

    /**
     * Creates any missing parent folders and sets the file's length without writing content, so
     * even a large file is made at once. A size of 0 gives an empty file, as used for .nomedia. An
     * existing file is cut or extended to the size.
     */
    static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(size);
        out.close();
        return file;
    }
}
