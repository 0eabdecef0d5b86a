/*
 * Holds a VIP movie list response: a return code, a total count and an array of movies. Each movie
 * carries ids, names, a poster image, a score, a description, a status and product fields.
 */
package com.alnolia.pad.business.channel.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class VipMovieListPo extends SelectableItem{
	
	public int rtn;
	
	public VipMovieListData data;

	public static class VipMovieListData extends SelectableItem{
		
		public int totalNum;
		
		public VipMoviePo[] movieResultList;
	}
	
	public static class VipMoviePo extends SelectableItem{
		
		public int hasBlueray;
		
		public String image;
		
		public int movieId;
		
		public String movieName;
		
		public String movieEnName;
		
		public double movieScore;
		
		public String movieDesc;
		
		public int movieStatus;
		
		public int productId;
		
		public int productType;
	}
}
