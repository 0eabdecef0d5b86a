/*
 * Abstract cache entry keyed by a string. loadedKeys is static and shared by every entry, and maps
 * file names to whether that file was written.
 */
package com.alnolia.pad.framework.cache;

import java.util.HashMap;

public abstract class CachedData {

	public static final HashMap<String, Boolean> loadedKeys = new HashMap<String, Boolean>();
	String key;

	CachedData(String key) {
		this.key = key;
	}

	abstract String getFileName();

	abstract public void writeContent(String content);

	abstract public String readContent();

	abstract public void setLastModified(String lastModified);

	abstract public String getLastModified();

	abstract public boolean isLoaded();
}
