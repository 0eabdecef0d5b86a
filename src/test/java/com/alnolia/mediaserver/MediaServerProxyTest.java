/*
 * Runs the media server's task manager against a local HTTP server. It creates a download task for
 * a clip and polls until the task reports state 3. It then checks the task's name and sizes, reads
 * the clip back through the play URI and compares every byte.
 */
package com.alnolia.mediaserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alnolia.mediaserver.download.ITaskManager;
import com.alnolia.mediaserver.download.TaskInfo;
import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.KankanPadApplication;
import com.alnolia.pad.business.startup.StartupActivityTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Random;

@RunWith(AppTestRunner.class)
public class MediaServerProxyTest {

    @Test
    public void createdTaskFetchesItsUrlAndIsServedBackForPlaying() throws Exception {
        final byte[] clip = new byte[200000];
        // A fixed seed gives the same 200000 bytes on every run.
        new Random(7).nextBytes(clip);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/clip.mp4", exchange -> {
            // The exact length is sent with the headers, and fileSize is later compared against
            // it.
            exchange.sendResponseHeaders(200, clip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(clip);
            }
        });
        origin.start();
        try {
            ((KankanPadApplication) RuntimeEnvironment.getApplication()).initServices();
            StartupActivityTest.idle(200);
            ITaskManager taskManager = MediaServerProxy.instance().getTaskManager();
            String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/clip.mp4";
            // createTask is expected to return 0 for the new task.
            assertEquals(0, taskManager.createTask(url, "clip", true));
            TaskInfo task = taskManager.getTaskInfoByUrl(url);
            // Polls at most 100 times 50 ms, that is 5 s; if the task never reaches state 3, the
            // assert below fails.
            for (int i = 0; i < 100 && task.state != 3; i++) {
                Thread.sleep(50);
                task = taskManager.getTaskInfoByUrl(url);
            }
            assertEquals(3, task.state);
            assertEquals("clip.mp4", task.fileName);
            assertEquals(clip.length, task.fileSize);
            assertEquals(clip.length, task.downloadedSize);
            // The bytes fetched from the play URI must equal the clip exactly.
            assertArrayEquals(clip, read(new URL(MediaServerProxy.instance().getPlayURI(task).toString())));
        } finally {
            // Stops the origin server with no delay, even when an assertion failed.
            origin.stop(0);
        }
    }

    private static byte[] read(URL url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = url.openStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
