package com.alnolia.pad;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.alnolia.pad.business.startup.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class StartTest {
    @Test
    public void starts() throws Exception {
        StartupActivity a = Robolectric.buildActivity(StartupActivity.class).setup().get();
        a.onWindowFocusChanged(true);
        for (int i = 0; i < 40; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT " + next);
        assertNotNull(next);
        com.alnolia.pad.business.homepage.MainActivity m = Robolectric.buildActivity(com.alnolia.pad.business.homepage.MainActivity.class, next).setup().get();
        for (int i = 0; i < 20; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
        System.out.println("MAIN " + m.getSupportFragmentManager().getFragments());
    }
}
