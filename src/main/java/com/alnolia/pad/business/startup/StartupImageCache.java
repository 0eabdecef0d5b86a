/*
 * Static helpers for the startup image cache. Images live under an img_startup folder with file
 * names built from the URL-encoded image URL. downloadImage fills the cache through a temp file
 * and a rename, and loadCachedBitmap decodes from the same path. The latest image URL is kept in
 * preferences under start_up_image_url. Writer and reader both derive the path through
 * getCachedImagePath, so they always agree.
 */
package com.alnolia.pad.business.startup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alnolia.logging.Logger;
import com.alnolia.pad.support.config.Prefs;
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

public class StartupImageCache {

    private static final Logger logger = Logger.getLogger(StartupImageCache.class);
    public static String getImageDir(Context context) {
        File dir = StorageDirs.getStorageDir(context);
        // Falls back to the app's external cache directory when StorageDirs gives no directory.
        return (dir != null) ? dir.getPath() + File.separator + "img_startup" : context.getExternalCacheDir() + File.separator + "img_startup";
    }

    public static String getTempImagePath(Context context, String url) throws UnsupportedEncodingException {
        url = url.replace("*", "");
        return (getImageDir(context) + File.separator + "temp_" + URLEncoder.encode(url, "UTF-8"));
    }

    public static String getCachedImagePath(Context context, String url) throws UnsupportedEncodingException {
        url = url.replace("*", "");
        // Uses the same naming as the temp path but with a cache_ prefix, so the two names never
        // collide.
        return (getImageDir(context) + File.separator + "cache_" + URLEncoder.encode(url, "UTF-8"));
    }
    
    /**
     * 下载图片
     */
    public static File downloadImage(Context context, String name)
            throws UnsupportedEncodingException {
        File result = null;
        if (context == null || StringUtils.isEmpty(name)) {
            return null;
        }
        FileUtils.ensureDir(getImageDir(context));
        String path = getCachedImagePath(context, name);
        result = new File(path);
        // An existing cached file is returned without network access, so a URL is not downloaded
        // again while its cached file remains.
        if (!result.exists()) {
            String tempPath = getTempImagePath(context, name);
            File temp = new File(tempPath);
            logger.debug("download {}.", name);
            HttpURLConnection urlConn = null;
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                URL url = new URL(name);
                urlConn = (HttpURLConnection) url.openConnection();
                in = new BufferedInputStream(urlConn.getInputStream(), 8192);
                out = new BufferedOutputStream(new FileOutputStream(temp), 8192);
                int i = -1;
                while ((i = in.read()) != -1) {
                    out.write(i);
                }
                // Bytes go to the temp file first, so a partly written download never sits at the
                // cached path. If the rename leaves no cached file, the temp file is returned
                // instead.
                temp.renameTo(result);
                if (!result.exists())
                    result = temp;
            } catch (IOException e) {
                logger.debug("download failed. err={}", e);
                // Any I/O failure, including a connection error, yields null rather than an
                // exception.
                result = null;
            } finally {
                if (urlConn != null) {
                    urlConn.disconnect();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        logger.error(e);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        logger.error(e);
                    }
                }
            }
        }
        return result;
    }

    
    public static Bitmap loadCachedBitmap(Context context, String name) {
        Bitmap result = null;
        try {
            String path = getCachedImagePath(context, name);
            File pic = new File(path);
            if (pic.exists()) {
                // decodeFile returns null for a file it cannot decode.
                result = BitmapFactory.decodeFile(path);
            }
        } catch (UnsupportedEncodingException e) {
            logger.warn(e.toString());
        } catch (OutOfMemoryError e) {
            logger.warn(e.toString());
            // Running out of memory on a large image is logged and answered with null after
            // requesting garbage collection.
            System.gc();
        } catch (Exception e) {
            logger.warn(e.toString()); 
        }
        return result;
    }
    
    public static String getStoredImageUrl() {
        // Returns an empty string when no image URL has been saved yet.
        return Prefs.getString("start_up_image_url", "");
    }
    
    public static void saveImageUrl(String url) {
        Prefs.putString2("start_up_image_url", url);
    }
    

}
