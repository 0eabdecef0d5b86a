/*
 * Static wrapper around one private SharedPreferences file, exposing typed getters that take a
 * default and setters that persist immediately.
 */
package com.alnolia.pad.support.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnolia.pad.KankanPadApplication;

public class Prefs {

	/**
	 * Resolved when the class loads, so KankanPadApplication.appContext must be set before any
	 * Prefs method is first called.
	 */
	private static final SharedPreferences prefs = KankanPadApplication.appContext.getSharedPreferences("xl_share_sp", Context.MODE_PRIVATE);

	public static String getString(String key, String value) {
		return prefs.getString(key, value);
	}

	/**
	 * commit() writes synchronously on the calling thread; its success flag is discarded.
	 */
	public static void putString2(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean value) {
		return prefs.getBoolean(key, value);
	}

	public static void putBoolean2(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
	
	public static void putInt2(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public static int getInt(String key, int value) {
		return prefs.getInt(key, value);
	}

}
