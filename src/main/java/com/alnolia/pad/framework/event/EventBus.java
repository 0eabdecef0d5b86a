/*
 * Static wrappers that forward post, register and unregister to the default greenrobot EventBus
 * instance, so every caller shares one process-wide bus.
 */
package com.alnolia.pad.framework.event;

/**
 *
 *           【实现流程】：封装类
 */
public class EventBus {
    public static void post(Object event) {
        de.greenrobot.event.EventBus.getDefault().post(event);
    }

    public static void register(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
    }
}
