/*
 * Parsed video list response; HotVideoFragment reads video_list after parseJson.
 */
package com.alnolia.pad.business.hot.po;

import com.alnolia.pad.framework.data.SelectableItem;

import java.util.List;

public class HotVideoListPo extends SelectableItem {

	public List<HotVideoPo> video_list;
}
