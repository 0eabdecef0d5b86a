/*
 * Caches one key's text as an encoded, encrypted file in the cache folder, named by a digest of
 * "0" followed by the key. A last-modified value is kept in preferences under "lastModified" plus
 * the key. A successful write records the file name in the shared loadedKeys map. readContent
 * returns null when the folder is unavailable or any read or decrypt step throws.
 */
package com.alnolia.pad.framework.cache;

import android.text.TextUtils;

import com.alnolia.pad.KankanPadApplication;
import com.alnolia.pad.support.config.Prefs;
import com.alnolia.pad.support.network.AppInfo;
import com.alnolia.pad.support.network.StorageDirs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCachedData extends CachedData {

	private String cachedFileName;

	public FileCachedData(String key) {
		super(key);
	}

	@Override
	String getFileName() {
		if (TextUtils.isEmpty(cachedFileName)) {
			// Computed once per instance; the same name is the file name and the loadedKeys key.
			cachedFileName = AppInfo.digest(Long.toString(0) + key);
		}
		return cachedFileName;
	}

	@Override
	public void writeContent(String content) {

		// 存储目录不可用时不写入内容
		File saveFolder = StorageDirs.getCacheFolder(KankanPadApplication.appContext);

		try {
			if (saveFolder != null) {
				FileOutputStream outStream = new FileOutputStream(new File(saveFolder, getFileName()));
				byte[] byteContent = null;
				try {
					// Encoded first and then encrypted; readContent reverses this, decrypting and
					// then decoding.
					byte[] bytes = AppInfo.encodeBytes(content.getBytes("utf-8"));
					byteContent = AppInfo.encrypt(AppInfo.createKey("CACHE_SECRET_KEY"), bytes);
				} catch (Exception e) {
					e.printStackTrace();
				}
				outStream.write(byteContent);
				outStream.flush();
				outStream.close();
				// Reached only if writing and closing raised no IOException.
				markLoaded();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String readContent() {
		File saveFolder = StorageDirs.getCacheFolder(KankanPadApplication.appContext);
		String content = null;
		if (saveFolder != null) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			try {
				FileInputStream fileInputStream = new FileInputStream(new File(saveFolder, getFileName()));
				// Reads 1 KB at a time until read returns -1 at end of file.
				while ((len = fileInputStream.read(buffer, 0, 1024)) > 0) {
					byteArrayOutputStream.write(buffer, 0, len);
				}
				byte[] bytes = byteArrayOutputStream.toByteArray();
				bytes = AppInfo.decrypt(AppInfo.createKey("CACHE_SECRET_KEY"), bytes);
				content = AppInfo.decodeBytes(bytes);

				byteArrayOutputStream.flush();
				byteArrayOutputStream.close();
				fileInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	@Override
	public String getLastModified() {
		// One preference per key, so each key keeps its own value; "0" when none is
		// set.
		return Prefs.getString("lastModified" + key, "0");
	}

	@Override
	public void setLastModified(String lastModified) {
		Prefs.putString2("lastModified" + key, lastModified);
	}

	@Override
	public boolean isLoaded() {
		// A name that was never marked maps to null and counts as not loaded.
		return loadedKeys.get(getFileName()) != null && loadedKeys.get(getFileName());
	}

	public void markLoaded() {
		loadedKeys.put(getFileName(), true);
	}
}
