/*
 * Forwards register, post and unregister to the default greenrobot EventBus, so all callers share
 * one global bus.
 */
package com.alnolia.pad.framework.event;

import de.greenrobot.event.EventBus;

public class EventBusHelper {
    public static void register(Object object) {
        EventBus.getDefault().register(object);
    }

    public static void post(Object object) {
        EventBus.getDefault().post(object);
    }

    public static void unregister(Object object) {
        EventBus.getDefault().unregister(object);
    }
}
