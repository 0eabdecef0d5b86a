/*
 * Groups recommended movies into three arrays: general, by the same director, and by the same
 * actors.
 */
package com.alnolia.pad.business.detail.po;

import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

public class RecommendPo extends SelectableItem {

	public MoviePo[] items;

	public MoviePo[] director_items;

	public MoviePo[] actor_items;

}
