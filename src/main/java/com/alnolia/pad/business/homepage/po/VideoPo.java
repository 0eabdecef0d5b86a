/*
 * One video entry from the home page data, with a converter into the shared MoviePo type.
 */
package com.alnolia.pad.business.homepage.po;

import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.data.commonpo.MoviePo;

public class VideoPo extends SelectableItem {
	public String id;
	public String title;
	public String label;
	public int type;
	public int layoutType;
	public String score;
	public String intro;
	public String bitrate;
	public String poster;
	public String productId;
	public String rowcnt;
	public String payType;

	/**
	 * Integer.valueOf throws NumberFormatException when id or productId is not numeric. An empty
	 * or null productId is first rewritten to "0" in this object itself. rowcnt and payType are
	 * not copied.
	 */
	public MoviePo getMoviPoInfo() {
		MoviePo videoPo = new MoviePo();
		videoPo.id = Integer.valueOf(id);
		videoPo.type = type;
		videoPo.title = title;
		videoPo.label = label;
		videoPo.layoutType = layoutType;
		videoPo.score = score;
		videoPo.intro = intro;
		videoPo.bitrate = bitrate;
		videoPo.poster = poster;
		if (productId == null || productId.length() == 0) {
			productId = "0";
		}
		videoPo.productId = Integer.valueOf(productId);
		return videoPo;
	}
}
