/*
 * Holds paid-movie information: whether the user may watch a trial or the whole movie, plus the
 * product id, type and price. A nested MovieInfo holds descriptive data built from Type and Actor
 * entries.
 */
package com.alnolia.pad.business.detail.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class VipMoviePo extends SelectableItem {

	/**
	 * Values for movieStatusForUser. A new object starts in the trial state.
	 */
	public static final int MOVIE_STATE_STATE_TRY = 0;
	public static final int MOVIE_STATE_STATE_ALL = 1;

	// 用户可看状态（试看/完整）
	public int movieStatusForUser = MOVIE_STATE_STATE_TRY;
	// 产品ID
	public int productId;
	// 产品类型
	public int productType;
	// 原价
	public double price;

	public static class MovieInfo {

		public int movieId;
		public int year;
		public String movieName;
		public String screenshotUrl;
		public Type type[];
		/**
		 * area is typed as Actor, so it carries the same id, name and pinyin fields as a person
		 * entry.
		 */
		public Actor area;
		public Actor[] director;
		public Actor[] actor;

		public String description;

		public String rating;
		public String ratingCount;
		// 是否支持付费
		public int hasVipMobileCP = 1;
		public int hasBlueray;
		public String foreignName;
	}

	public static class Type {
		public String type;
		public String name;
	}

	public static class Actor {
		public int id;
		public int movieId;
		public String name;
		public int typeid;
		public String pinyin;
	}

	// 影片完整信息
	public MovieInfo movieInfo;

}
