/*
 * Gives the folder and the file name under which a subtitle is cached: a captions directory inside
 * the app's cache folder, and the MD5 of the subtitle's name.
 */
package com.cyvolio.player.caption.util;

import com.alnolia.pad.KankanPadApplication;
import com.alnolia.pad.framework.data.RequestHelper;

import java.io.File;

/** Where downloaded subtitle files are kept. */
public class CaptionCacheUtil {

    /** The app's cache folder for subtitles, made if missing, ending with a separator. */
    public static String getCacheDir() {
        File dir = new File(KankanPadApplication.appContext.getCacheDir(), "captions");
        dir.mkdirs();
        // The trailing separator lets callers append getFileName's result directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /** A file name for a subtitle's name (its MD5), so that any name can be stored. */
    public static String getFileName(String name) {
        return RequestHelper.md5(name);
    }
}
