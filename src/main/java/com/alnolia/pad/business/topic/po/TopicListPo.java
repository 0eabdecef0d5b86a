/*
 * Selectable wrapper around an array of topics, with an API version string and a prefix.
 */
package com.alnolia.pad.business.topic.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class TopicListPo extends SelectableItem {
    public String            apiVersion;
    public TopicPo[]        data;    
    public String            prefix;
}
