/*
 * Holds the VIP category response: a return code and four option lists for view type, movie type,
 * area and year. It also keeps three selected indexes, for type, area and year, that are not part
 * of the response data. Each index uses -1 for no choice, and its getter then returns the default,
 * which is always 0.
 */
package com.alnolia.pad.business.channel.po;

import com.alnolia.pad.framework.data.SelectableItem;

public class VipCategoryPo extends SelectableItem{

    public int rtn;
	
	public VipCategoryData data;

	public static class VipCategoryData extends SelectableItem{
		
		public VipViewType[] viewTypeList;
		
		public VipMovieType[] movieTypeList;
		
		public VipMovieArea[] movieAreaList;
		
		public VipMovieYear[] movieYearList;
	}
	
	public static class VipViewType extends SelectableItem{
		
		public int id;
				
		public String name;
		
		public String orderByType;

	}
	
	public static class VipMovieType extends SelectableItem{
		
		public int id;
		
		public String name;
		
		public String enName;
		
	}
	
	public static class VipMovieArea extends SelectableItem{
		
		public int id;
		
		public String name;
		
		public int[] areaIdList;
		
	}
	
	public static class VipMovieYear extends SelectableItem{
		
		public int id;
		
		public String name;
		
		public int beginTime;
		
		public int endTime;
		
	}
	
	/**
	 * transient keeps this out of serialization; -1 marks the index as unset.
	 */
	private transient int typeIndex = -1;
	
	public void setTypeIndex(int typeIndex){
		this.typeIndex = typeIndex;
	}
	
	public int geTypeIndex(){
		// For example, after setTypeIndex(2) this returns 2; before any call, or after
		// setTypeIndex(-1), it returns 0.
		return (this.typeIndex != -1) ? typeIndex : getTypeDefaultIndex();
	}
	
	public int getTypeDefaultIndex(){
		return 0;
	}
	
	/**
	 * Works the same way as the type index: -1 means unset, and the getter falls back to 0.
	 */
	private transient int areaIndex = -1;
	
	public void setAreaIndex(int typeIndex){
		this.areaIndex = typeIndex;
	}
	
	public int geAreaIndex(){
		return (this.areaIndex != -1) ? areaIndex : getAreaDefaultIndex();
	}
	
	public int getAreaDefaultIndex(){
		return 0;
	}
	
	/**
	 * Works the same way again: an unset year index reads back as 0.
	 */
	private transient int yearIndex = -1;
	
	public void setYearIndex(int typeIndex){
		this.yearIndex = typeIndex;
	}
	
	public int geYearIndex(){
		return (this.yearIndex != -1) ? yearIndex : getYearDefaultIndex();
	}
	
	public int getYearDefaultIndex(){
		return 0;
	}
}
