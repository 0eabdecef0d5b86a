/*
 * Parsed list of tab configurations, each a HotTabPo with title and link.
 */
package com.alnolia.pad.business.hot.po;

import com.alnolia.pad.framework.data.SelectableItem;

import java.util.List;

public class HotTabListPo extends SelectableItem {

	public List<HotTabPo> tab_config;
}
