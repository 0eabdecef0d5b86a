/*
 * Holds a category response: an API version plus data carrying the filter rows and the single
 * filter used for ordering.
 */
package com.alnolia.pad.business.channel.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class CategoryPo extends SelectableItem {

	public String apiVersion;

	 public CatagoryData data;
	 
	 @Override
	public String toString() {
		return ("data=[" + data +"]");
	}

	 public static class CatagoryData extends SelectableItem {

		public FilterPo[] filters;		 
		 
		 public FilterPo orders;
		 
	 }
	 
}
