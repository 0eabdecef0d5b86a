/*
 * Event carrying a single string payload for adding an externally supplied video.
 */
package com.alnolia.pad.business.local.event;

import com.alnolia.pad.framework.event.EventHolder;

/**
 * 外部添加一个视频事件
 */
public class AddExternalVideoEvent extends EventHolder {

    public String data;

}
