/*
 * Starts and stops the native download engine as process-wide static state. start loads the native
 * libraries once and prepares a private user-info directory, moving a legacy one into place if
 * present. It then calls native init with that directory and, on success, records the started
 * state and can point downloads at app-specific external storage. stop clears that state and calls
 * native fini, after which start can run again while the libraries stay loaded. Every method here
 * that changes state is synchronized on the class.
 */
package com.alnolia.mediaserver.downloadengine;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 下载引擎
 * 
 */
public final class DownloadEngine {

    /**
     * Network-type codes for setNetworkType, built by OR-ing small flags with higher-bit flags,
     * e.g. NT_CMWAP = 0x1 | 0x10000 = 0x10001 and NT_BAOYUE_3G_UNICOM = 0x2 | 0x100000 | 0x40000 =
     * 0x140002.
     */
    public static final int NT_UNKNOWN = 0;
    public static final int NT_CHINA_MOBILE = 1;
    public static final int NT_CHINA_UNICOM = 2;
    public static final int NT_CHINA_TELECOM = 4;

    public static final int NT_GPRS_WAP = 0x10000;
    public static final int NT_CMWAP = NT_CHINA_MOBILE | 0x10000;
    public static final int NT_GPRS_NET = 0x20000;
    public static final int NT_CMNET = NT_CHINA_MOBILE | 0x20001;
    public static final int NT_3G = 0x40000;

    public static final int NT_CUIWAP = NT_CHINA_UNICOM | 0x10000;
    public static final int NT_CUINET = NT_CHINA_UNICOM | 0x20002;

    public static final int NT_BAOYUE = 0x100000;
    public static final int NT_WLAN = 0x80000;

    public static final int NT_BAOYUE_3G_UNICOM = NT_CHINA_UNICOM | NT_BAOYUE
            | 0x40000;

    public static final int NT_OTHER = 0x8000;

    // 用户信息目录、下载目录
    private static final String HOME = "etm";
    private static final String DOWNLOAD = "downloads";

    /**
     * Legacy user-info directory name, looked up under the parent of the files directory, not
     * inside it.
     */
    private static final String OLD_HOME = "Thunder";

    private static final com.alnolia.logging.Logger LOG = com.alnolia.logging.Logger
            .getLogger(DownloadEngine.class);

    /**
     * Set once the libraries are loaded and never cleared, so a start after stop does not load
     * them a second time.
     */
    private static boolean sLibrariesLoaded = false;
    private static boolean sStarted = false;
    /**
     * Holds the autoPath argument of the last successful start; loadDataFromExternalStorage does
     * nothing while it is false.
     */
    private static boolean sAutoPath = false;

    /**
     * 启动下载引擎
     * 
     * @param context 上下文对象
     * @param local 引擎库文件路径，null表示从系统获取
     * @param autoPath 自动设置下载路径
     * @return 错误码
     **/
    public static synchronized int start(Context context, String local,
            boolean autoPath) {
        // Returns 0 without doing anything when the engine is already started; otherwise the
        // result starts at -1, which is returned if the user-info directory cannot be made.
        int err = 0;
        if (!sStarted) {
            err = -1;
            // 加载引擎库文件
            loadLibraries(local);
            // 用户信息目录
            File file = context.getFilesDir();
            // 创建文件夹，已存在的情况下不进行任何操作
            file.mkdirs();
            // 新版用户信息目录
            File home = new File(file.getPath() + File.separator + HOME);
            // 从旧版本升级
            if (!home.exists()) {
                // 旧版用户信息目录
                File oldHome = new File(file.getParent() + File.separator
                        + OLD_HOME);
                if (oldHome.exists()) {
                    // A failed rename is only logged; start goes on and creates a new, empty
                    // directory.
                    if (oldHome.renameTo(home)) {
                        LOG.info("upgrade success.");
                    } else {
                        LOG.info("upgrade failed.");
                    }
                }
            }
            // 创建文件夹，已存在的情况下不进行任何操作
            if (home.mkdirs() || home.isDirectory()) {
                err = init(home.getAbsolutePath());
                if (err == 0) {
                    // Only a zero init result marks the engine started; any other code is
                    // returned, and a later start runs the whole sequence again.
                    sStarted = true;
                    sAutoPath = autoPath;
                    // 自动设置下载路径
                    if (autoPath) {
                        // Without mounted external storage no download path is set here;
                        // loadDataFromExternalStorage can be called later once storage is mounted.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            loadDataFromExternalStorage(context);
                        }
                    }
                }
            }
        }
        return err;
    }

    /**
     * 停止下载引擎
     **/
    public static synchronized void stop() {
        sStarted = false;
        fini();
    }

    /**
     * 从外部存储中加载数据
     * 
     * @param context 上下文对象
     **/
    public static synchronized void loadDataFromExternalStorage(Context context) {
        // The assert only fires when assertions are enabled; otherwise the method relies on
        // sAutoPath, which is false until the first successful start.
        assert (sStarted);
        // 下载功能已经被启动，并且是自动设置下载路径
        if (sAutoPath) {
            // 外部存储下载目录
            File file = context.getExternalFilesDir(DOWNLOAD);
            if (file != null) {
                if (file.mkdirs() || file.isDirectory()) {
                    setDownloadPath(file.getAbsolutePath());
                }
            } else {
                LOG.error("invalid external files dir.");
            }
        }
    }

    /**
     * 加载本地库
     * 
     * @param lib 引擎库文件路径
     **/
    private static void loadLibraries(String lib) {
        if (!sLibrariesLoaded) {
            // A non-null path loads the engine library from that exact file, else by library name;
            // the JNI library is loaded afterwards in both cases.
            if (lib != null) {
                LOG.info("load download engine library from {}.", lib);
                System.load(lib);
            } else {
                System.loadLibrary("downloadengine");
            }
            System.loadLibrary("mediaserver_jni");
            sLibrariesLoaded = true;
        }
    }

    /**
     * 获取下载标识
     * 
     * @return ID
     **/
    public static native String getPeerID();

    /**
     * 设置网络类型
     * 
     * @param type
     * @return 错误码
     **/
    public static native int setNetworkType(int type);

    /**
     * 设定下载路径
     * 
     * @param path 路径
     * @return err 错误码
     **/
    public static native int setDownloadPath(String path);

    /**
     * 初始化下载引擎
     * 
     * @param path 用户信息存储路径
     * @return 错误码
     **/
    private static native int init(String path);

    /**
     * 结束下载
     **/
    private static native void fini();

    @SuppressWarnings("unused")
    private static native int loadTasks(String path);
}
