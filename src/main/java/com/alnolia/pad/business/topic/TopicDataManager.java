/*
 * Keeps one topic list for the whole process behind a lazily created, synchronized singleton; a
 * loader stores the list, and screens read back the same object.
 */
package com.alnolia.pad.business.topic;

import com.alnolia.pad.business.topic.po.TopicListPo;

/**
 * 专题管理单例类
 */
public class TopicDataManager {
	// 单例模式
	private static TopicDataManager instance;

	private TopicListPo topicList;

	private TopicDataManager() {
	}

	/**
	 * 单例 获取实例
	 */
	public static synchronized TopicDataManager getInstance() {
		if (instance == null) {
			instance = new TopicDataManager();
		}
		return instance;
	}

	public void setTopicList(TopicListPo topicList) {
		this.topicList = topicList;
	}

	public TopicListPo getTopicList() {
		return topicList;
	}

	// 获取专题数量
	public int getTopicCount() {
		// A null list and null data both count as 0 topics.
		return topicList != null && topicList.data != null ? topicList.data.length
				: 0;
	}
}
