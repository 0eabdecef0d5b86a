/*
 * One home page section: its title becomes a list header in the adapter, and its movies are cut
 * into rows of four.
 */
package com.alnolia.pad.business.homepage.po;

import com.alnolia.pad.framework.data.SelectableItem;

import java.util.List;

public class PerPagePo extends SelectableItem {
	public String title;
	public int ishidden;
	public int selected;
	public int index;
	public List<VideoPo> movies;
}
