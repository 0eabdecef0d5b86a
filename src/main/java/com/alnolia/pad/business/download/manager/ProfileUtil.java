/*
 * Converts between profile codes 1 to 4, zero-based indexes 0 to 3 and display names.
 * toProfileCode reverses toProfileIndex for codes 1 to 4.
 */
package com.alnolia.pad.business.download.manager;

public class ProfileUtil {

	/**
	 * Unknown codes give an empty name.
	 */
	public static String getProfileName(int profile) {
		String profileName = "";
		switch (profile) {
		case 1:
			profileName = "流畅";
			break;
		case 2:
			profileName = "标清";
			break;
		case 3:
			profileName = "高清";
			break;
		case 4:
			profileName = "超清";
			break;

		default:
			break;
		}
		return profileName;
	}

	/**
	 * Code 0 maps to -1. Any unknown code falls back to 1, the index of code 2.
	 */
	public static int toProfileIndex(int profile) {
		int index = 1;
		switch (profile) {
		case 1:
			index = 0;
			break;
		case 2:
			index = 1;
			break;
		case 3:
			index = 2;
			break;
		case 4:
			index = 3;
			break;
		case 0:
			index = -1;
			break;
		default:
			break;
		}
		return index;
	}

	/**
	 * Any index outside 0 to 3, including the -1 that code 0 produces, gives code 2.
	 */
	public static int toProfileCode(int index) {
		int profile = 2;
		switch (index) {
		case 0:
			profile = 1;
			break;
		case 1:
			profile = 2;
			break;
		case 2:
			profile = 3;
			break;
		case 3:
			profile = 4;
			break;
		default:
			break;
		}
		return profile;
	}

}
