/*
 * Checks the update prompt that MainActivity shows at launch. StandInServer.announceUpdate
 * publishes a version together with a number that picks how the update is handled. One test
 * accepts an update and follows the download and the install request. The other shows that no
 * dialog appears without an announcement or with the number 1, and that with 3 the cancel button
 * closes the app. Each test resets the announcement in finally, so later tests start without one.
 */
package com.alnolia.pad.business.update;

import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static com.alnolia.pad.business.startup.StartupActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.support.widget.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.StandInServer;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class UpdateManagerTest {

    @Test
    public void aNewVersionShowsItsChangesAndUpdateDownloadsThePackageAndInstallsIt() throws Exception {
        StandInServer.announceUpdate("1.1", 2);
        try {
            MainActivity main = launch();
            // Polls in 100 ms steps, at most 50 times, so the wait ends as soon as the dialog
            // appears and gives up after about five seconds.
            for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
                idle(100);
            }
            CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
            assertEquals("发现新版本：1.1\n1.全新的播放器界面\n2.离线下载更稳定\n3.修复已知问题",
                    dialog.messageTextView.getText().toString());
            assertEquals("以后再说", dialog.cancelButton.getText().toString());
            // Accepting starts the download, and the idle gives it time to write all 65536 bytes.
            dialog.okButton.performClick();
            idle(3000);
            // The package lies in the app's own files, out of other apps' reach.
            assertEquals(65536, new File(main.getFilesDir(), "update.apk").length());
            assertFalse(new File(Environment.getExternalStorageDirectory(), "update.apk").exists());
            Intent install = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The install intent's data opens through the content resolver and yields the whole
            // package.
            assertEquals(65536, main.getContentResolver().openInputStream(install.getData()).available());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // Installed once.
            assertNull(Shadows.shadowOf(main).getNextStartedActivity());
            // After handing off the install, the main activity closes itself.
            assertTrue(main.isFinishing());
        } finally {
            StandInServer.announceUpdate(null, 0);
        }
    }

    @Test
    public void aForcedUpdateCannotBeSkippedWhileUpToDateOrNormalOnesStayQuietOnStart() throws Exception {
        try {
            // No dialog shows on start, first without any announcement and then with the number 1.
            launch();
            assertNull(ShadowDialog.getLatestDialog());
            StandInServer.announceUpdate("1.1", 1);
            launch();
            assertNull(ShadowDialog.getLatestDialog());

            StandInServer.announceUpdate("2.0", 3);
            MainActivity main = launch();
            for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
                idle(100);
            }
            CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
            // With the number 3 the cancel button reads 退出 instead of 以后再说, and pressing it
            // finishes the activity.
            assertEquals("退出", dialog.cancelButton.getText().toString());
            dialog.cancelButton.performClick();
            assertTrue(main.isFinishing());
        } finally {
            StandInServer.announceUpdate(null, 0);
        }
    }
}
