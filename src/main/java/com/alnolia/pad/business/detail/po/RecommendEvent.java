/*
 * Carries the parsed recommendation response for one movie. It holds counts of related,
 * same-director and same-actor titles, the movie lists in data, and the episode entries in flvs.
 */
package com.alnolia.pad.business.detail.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class RecommendEvent extends SelectableItem {

	public int id;

	public String movie_id;

	public String title;

	public int total_count;

	public int total_director_count;

	public int total_actor_count;

	public RecommendPo data;
	
	public FLVPo flvs[];

}
