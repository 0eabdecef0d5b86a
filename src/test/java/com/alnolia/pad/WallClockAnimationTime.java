/*
 * A Robolectric shadow for AnimationUtils whose animation clock adds real elapsed time to the
 * scheduler's uptime.
 */
package com.alnolia.pad;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Animation time runs on as on a device, while the test's clock stands still: a scroller (the
 * home marquee's fling, which reposts itself until its time is up) ends after its real duration
 * instead of looping for ever inside a looper idle.
 */
@Implements(AnimationUtils.class)
public class WallClockAnimationTime {

    /**
     * Taken once when the class loads, so the offset added below grows from zero from that moment.
     */
    private static final long START = System.nanoTime();

    @Implementation
    protected static long currentAnimationTimeMillis() {
        // Nanoseconds become milliseconds: with uptime frozen at 1000 and 250 ms of real time
        // gone, the result is 1250.
        return SystemClock.uptimeMillis() + (System.nanoTime() - START) / 1000000;
    }
}
