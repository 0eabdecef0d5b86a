/*
 * Points at the update folder under the app's files once init has run.
 */
package com.alnolia.pad.business.update;

import android.content.Context;

import java.io.File;

/**
 * 升级配置：an updated download engine library, when one was installed into the app's files
 * folder, is loaded instead of the one the app ships.
 */
public class UpdateConfig {

    private static final String ENGINE_LIBRARY = "update/libdownloadengine.so";

    private static File engineLibrary;

    public static void init(Context context) {
        engineLibrary = new File(context.getFilesDir(), ENGINE_LIBRARY);
    }

    /**
     * @return 引擎库文件路径，null表示使用系统自带的库
     */
    public static String getEngineLibraryPath() {
        // Checked on every call, so a library installed after init is used without calling init
        // again; before init the answer is null.
        return engineLibrary != null && engineLibrary.isFile() ? engineLibrary.getAbsolutePath() : null;
    }
}
