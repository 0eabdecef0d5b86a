/*
 * Checking isDirectory first lets an existing folder return true, since mkdirs reports false when
 * it makes nothing.
 */
package com.alnolia.pad.support.network;

import java.io.File;

public class FileUtils {

    /** Creates the folder if needed; false if it is not a folder afterwards. */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
