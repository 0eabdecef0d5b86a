/*
 * Caches the startup image in storage and remembers its URL in preferences. downloadImage fetches
 * a URL into a temp file inside the cache directory, then renames it to the cache name, so an
 * interrupted download does not sit under the cache name. loadCachedBitmap later decodes that
 * cache file, and getStoredImageUrl returns whatever saveImageUrl last stored. Both file names are
 * built only from the URL, so a given URL always maps to the same pair of files.
 */
package com.alnolia.pad.business.startup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alnolia.logging.Logger;
import com.alnolia.pad.support.manager.PreferenceManager;
import com.alnolia.pad.support.network.FileUtils;
import com.alnolia.pad.support.network.StorageDirs;
import com.alnolia.pad.support.network.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 闪屏图片缓存
 * 
 */
public class StartupImageCacheUtil {
	private static final Logger logger = Logger.getLogger(StartupImageCacheUtil.class);

	/**
	 * Uses the storage directory from StorageDirs when there is one, otherwise the external cache
	 * directory. Either way the path ends in img_startup.
	 */
	public static String getCacheDirectory(Context context) {
		File dir = StorageDirs.getStorageDir(context);
		if (dir != null)
			return dir.getPath() + File.separator + "img_startup";
		else
			return context.getExternalCacheDir() + File.separator
					+ "img_startup";

	}

	// 取得存储临时下载文件的路径
	public static String getTempFilePath(Context context, String url)
			throws UnsupportedEncodingException {
		// '*' is stripped and the URL is then encoded, so 'a/b.png' becomes temp_a%2Fb.png: one
		// file name with no path separators.
		return getCacheDirectory(context) + File.separator + "temp_"
				+ URLEncoder.encode(url.replace("*", ""), "UTF-8");
	}

	// 取得存储缓存文件的路径
	public static String getCacheFilePath(Context context, String url)
			throws UnsupportedEncodingException {
		// Uses the same encoding as the temp path, so 'a/b.png' maps to cache_a%2Fb.png in the
		// same directory.
		return getCacheDirectory(context) + File.separator + "cache_"
				+ URLEncoder.encode(url.replace("*", ""), "UTF-8");
	}

	public static File downloadImage(Context context, String url)
			throws UnsupportedEncodingException {
		File file = null;
		// A null context or an empty URL returns null without touching storage.
		if (context == null || StringUtils.isEmpty(url))
			return null;

		// 创建目录
		FileUtils.ensureDir(getCacheDirectory(context));
		String cachePath = getCacheFilePath(context, url);
		file = new File(cachePath);
		//判断本地是否有相应文件
		if (!file.exists()) {
			String tempPath = getTempFilePath(context, url);
			File tmpFile = new File(tempPath);
			HttpURLConnection cn = null;
			BufferedInputStream inStream = null;
			BufferedOutputStream outStream = null;

			logger.debug("download {}.", url);
			try {
				URL u = new URL(url);
				cn = (HttpURLConnection) u.openConnection();
				inStream = new BufferedInputStream(cn.getInputStream(), 8192);
				outStream = new BufferedOutputStream(new FileOutputStream(
						tmpFile), 8192);

				int bData;
				// Copies one byte at a time. The 8192-byte buffers on both streams keep each read
				// and write from going straight to the network or the disk.
				while ((bData = inStream.read()) != -1) {
					outStream.write(bData);
				}
				// 更改文件名
				tmpFile.renameTo(file);
			} catch (IOException e) {
				// Network and file errors yield null. The finally block still disconnects and
				// closes both streams.
				logger.debug("download failed. err={}", e);
				return null;
			} finally {
				if (cn != null) {
					cn.disconnect();
				}
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						logger.error(e);
					}
				}
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						logger.error(e);
					}
				}
			}
			// If the rename did not take place, the downloaded temp file is returned instead.
			if (!file.exists())
				file = tmpFile;
		}

		return file;
	}

	/**
	 * Returns null when the cache file is missing or decoding fails. An OutOfMemoryError is
	 * caught, logged and followed by a request for garbage collection instead of propagating.
	 */
	public static Bitmap loadCachedBitmap(final Context context,
			final String url) {
		final String filename;
		File cacheFile;
		try {
			filename = getCacheFilePath(context, url);
			cacheFile = new File(filename);
			if (cacheFile.exists()) {
				return BitmapFactory.decodeFile(filename);
			}
		} catch (UnsupportedEncodingException e) {
			logger.warn(e.toString());
		} catch (OutOfMemoryError e) {
			logger.warn(e.toString());
			System.gc();
		} catch (Exception e) {
			logger.warn(e.toString());
		}

		return null;
	}

	/**
	 * Returns an empty string when no URL has been saved yet.
	 */
	public static String getStoredImageUrl(){
		return PreferenceManager.getString("start_up_image_url", "");
	}
	public static void saveImageUrl(String url){
		PreferenceManager.putString2("start_up_image_url", url);
	}
}
