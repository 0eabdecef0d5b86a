/*
 * Wraps the array of pages that HomePageListAdapter.setPages turns into list rows.
 */
package com.alnolia.pad.business.homepage.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class HomePagePo extends SelectableItem {
	public PerPagePo[] pages;
}
