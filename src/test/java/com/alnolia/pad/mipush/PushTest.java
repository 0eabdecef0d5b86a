/*
 * Checks how each push link is routed: a push arrives as a broadcast carrying the encoded link,
 * the main screen opens first, and that screen then starts the screen the link names. push follows
 * that path and returns the second intent, or null when nothing is started, which is what an
 * unknown link must give. The player cases also check PlayerDataManager, because the player's
 * episode data is set up before the player starts.
 */
package com.alnolia.pad.mipush;

import static com.alnolia.pad.business.startup.StartupActivityTest.idle;
import static com.alnolia.pad.business.startup.StartupActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.topic.SingleTopicActivity;
import com.alnolia.pad.framework.TransparentActivity;
import com.cyvolio.kankan.pad.R;
import com.cyvolio.player.PlayerActivity;
import com.cyvolio.player.data.PlayerDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PushTest {

    @Test
    public void eachKindOfPushOpensItsScreenAndAnUnknownOneNothing() throws Exception {
        launch();
        // A detail link opens the movie detail in a TransparentActivity, and the movieid from the
        // link ends up in fragment_args.
        Intent detail = push("open://detail?movieid=1009&type=2&title=海港往事");
        assertEquals(TransparentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1009, detail.getBundleExtra("fragment_args").getInt("movieid"));

        assertEquals(PlayerActivity.class.getName(), push("play://longvideo?movieid=1009&type=2&episodeindex=0").getComponent().getClassName());
        // A long-video link loads the movie's whole episode list, eleven episodes for 1009, not
        // only the episode it names.
        assertEquals(11, PlayerDataManager.getInstance().getDataInfo().mEpisodeList.getEpisodeCount());
        assertEquals(PlayerActivity.class.getName(), push("play://shortvideo?movieid=7101&type=103&title=城市夜景延时").getComponent().getClassName());
        // A short-video link has one episode, titled with the title from the link.
        assertEquals("城市夜景延时", PlayerDataManager.getInstance().getDataInfo().mEpisodeList.getEpisode(0).mEpisodeTitle);

        Intent topic = push("open://topics?topicid=3");
        assertEquals(SingleTopicActivity.class.getName(), topic.getComponent().getClassName());
        // The topic id from the link is passed on as the string extra "id".
        assertEquals("3", topic.getStringExtra("id"));

        Intent web = push("open://web?url=http://pad.video.example/notice.html&title=公告");
        assertEquals(TransparentActivity.class.getName(), web.getComponent().getClassName());
        // The pop-over's title bar shows the title its page sets.
        TransparentActivity page = AppTestRunner.opened(Robolectric.buildActivity(TransparentActivity.class, web).setup().get());
        idle(200);
        assertEquals("公告", ((TextView) page.findViewById(R.id.actionbar_title)).getText().toString());

        // An unknown kind of link still opens the main screen, but nothing after it.
        assertNull(push("open://unknown?id=1"));
    }

    /** Delivers a push as the SDK's service does, and returns what the main screen then opens. */
    private static Intent push(String content) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage keeps the broadcast to this app's own receiver, and the link is Uri-encoded
        // as the content extra.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", Uri.encode(content)));
        idle(200);
        Intent main = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Every push first opens MainActivity; the screen it names is started only once
        // MainActivity has been built.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity screen = AppTestRunner.opened(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        Intent opened = null;
        // Polls up to 30 times at 100 ms and checks both the main screen and the application,
        // since the target can be started from either context.
        for (int i = 0; i < 30 && opened == null; i++) {
            idle(100);
            opened = Shadows.shadowOf(screen).getNextStartedActivity();
            if (opened == null) {
                opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        return opened;
    }
}
