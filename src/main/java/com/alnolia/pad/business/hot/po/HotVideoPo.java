/*
 * One video: img and title fill a list row and the player, and videoid is parsed as an int to load
 * the detail.
 */
package com.alnolia.pad.business.hot.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class HotVideoPo extends SelectableItem {

	public String img;
	public String title;
	public String videoid;
	public String playtimes;
	public String playtime;
}
