/*
 * Picks the app's storage and cache folders, preferring external storage and falling back to the
 * internal folders when no external one is available.
 */
package com.alnolia.pad.support.network;

import android.content.Context;

import java.io.File;

public class StorageDirs {

    /** The app's folder on external storage, or its internal files folder without one. */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /** Where responses are cached; null when no cache folder can be had. */
    public static File getCacheFolder(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The chosen folder, external or internal, is returned only when FileUtils.ensureDir
        // reports success.
        return FileUtils.ensureDir(dir.getPath()) ? dir : null;
    }
}
