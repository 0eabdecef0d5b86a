/*
 * Answers where the device's primary and removable storage lie, and whether the storage under a
 * given path can be used. isStorageAvailable builds on the other methods.
 */
package com.alnolia.pad.support.network;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    public static boolean isExternalStorageMounted(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getPrimaryStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The removable card, when the device has one beside its primary storage; else null. */
    public static String getSecondaryStoragePath(Context context) {
        // Entry 0 is the primary storage, so the search starts at 1. Entries can be null for
        // storage that is not mounted.
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                // Cuts off the app's own part of the path, e.g.
                // /storage/ABCD-1234/Android/data/pkg/files gives /storage/ABCD-1234.
                int android = path.indexOf("/Android/");
                return android > 0 ? path.substring(0, android) : path;
            }
        }
        return null;
    }

    /** Whether the storage holding the path is mounted. */
    public static boolean isStorageAvailable(Context context, String path) {
        String secondary = getSecondaryStoragePath(context);
        // A path outside the removable card, or any path when there is no card, falls back to the
        // primary storage's mount state.
        if (secondary != null && path != null && path.startsWith(secondary)) {
            return new File(secondary).canRead();
        }
        return isExternalStorageMounted(context);
    }
}
