/*
 * Holds the titles and member records for the team screens in one shared instance that is created
 * lazily.
 */
package com.alnolia.pad.business.developmmbr;

import java.util.ArrayList;

public class DevelopMemberData {
	
	private static DevelopMemberData instance=null;
	private String[] titles;
	private ArrayList<MemberInfo> members;
	
	private DevelopMemberData(){
		members=new ArrayList<DevelopMemberData.MemberInfo>();
        // Ten entries, indexed like DevelopMemberActivity's space labels; an empty string leaves
        // that label blank.
        titles = new String[]{
        		"User Interface", "User Experience", "", "Software Development \nEngineer in Test", "App Programmar",
        		"", "", "Product Manager", "Manufacturing", ""
        		};
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DevelopMemberData getInstance(){
		if(instance==null){
			instance=new DevelopMemberData();
		}
		return instance;
	}
	
	/**
	 * Indexes the members list directly, so a position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public MemberInfo getMember(int pos){
		return members.get(pos);
	}
	
	public int getThumbRes(int pos){
		return getMember(pos).thumbRes;
	}
	
	public String getTitle(int pos){
		return titles[pos];
	}
	
	class MemberInfo{
		/** 预览图、照片、姓名、标签、座右铭、博客 **/
		public int thumbRes;
		public int photoRes;
		public String name;
		public String mark;
		public String slogan;
		public String position;
		public String blog;
	}

}
