/*
 * One tab; link is the URL HotVideoFragment fetches its video list from.
 */
package com.alnolia.pad.business.hot.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class HotTabPo extends SelectableItem {

	public String title;
	public String link;
}
