package com.alnolia.pad.framework.event;

import de.greenrobot.event.c;

public class EventBusHelper {
    public static void register(Object object) {
        // All three methods act on the one shared bus instance, so a subscriber registered here
        // receives every post made through this helper.
        c.a().c(object);
    }

    public static void post(Object object) {
        c.a().a(object);
    }

    public static void unregister(Object object) {
        c.a().b(object);
    }
}
