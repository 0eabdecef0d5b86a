/*
 * Describes one storage volume and gives it a numeric ID that lasts across scans by way of a JSON
 * storage.config file in the volume root. The primary external storage always gets ID 0.
 * resolveStorageId must run before getStorageId returns anything but 0. It reads a valid config,
 * or writes a new one with an ID from the manager's scanner. The object also supplies a download
 * directory, free, total and used space from StatFs, and a display label built from removability,
 * scan index and read-only state.
 */
package com.alnolia.pad.business.download.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.google.gson.Gson;
import com.alnolia.pad.support.network.SizeFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

public class StorageInfo {

    private final String path;

    private final boolean readOnly;

    private final boolean removable;

    /**
     * Stays 0 until resolveStorageId runs. IDs from config files are positive, which leaves 0 to
     * the primary external storage.
     */
    private int storageId;

    /**
     * Position in the scanned list; only getDescription reads it, to number removable volumes.
     */
    private int index;

    private File downloadDir;

    /**
     * 存储设备信息：路径，是否只读，是否可移除
     * 
     * @param path 路径
     * @param readOnly 是否只读
     * @param removable 是否可移除
     */
    StorageInfo(String path, boolean readOnly, boolean removable) {
        this.path = path;
        this.readOnly = readOnly;
        this.removable = removable;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    void setIndex(int index) {
        this.index = index;
    }

    int resolveStorageId() throws Exception {
        // Paths are compared as exact strings, so only a path in the same form as the primary root
        // gets 0; any other path goes through the config file.
        if (this.path.equals(Environment.getExternalStorageDirectory().toString())) {
            storageId = 0;
        } else {
            loadOrCreateConfig();
        }
        return storageId;
    }

    void deleteConfig() {
        new File(path, "storage.config").delete();
    }

    public int getStorageId() {
        return storageId;
    }

    public String getPath() {
        return path;
    }

    /**
     * 获取该存储器的下载路径 如果本应用不存在该路径，则新创建
     * 
     * @return 下载路径
     */
    public String getDownloadDir() {
        // Falls back to a kankanpad folder under the volume root when no directory was set, or
        // when setDownloadDir got null. The File is then cached, so creation is tried only on the
        // first call.
        if (downloadDir == null) {
            downloadDir = new File(this.getPath(), "kankanpad");
            if (!downloadDir.exists() || !downloadDir.isDirectory()) {
                downloadDir.mkdirs();
            }
        }
        return downloadDir.getAbsolutePath();
    }

    /**
     * 加载或者创建配置文件
     * 
     * @throws Exception
     */
    private void loadOrCreateConfig() throws Exception {
        Gson gson = new Gson();
        File configFile = new File(getPath(), "storage.config");
        if (configFile.exists()) {
            StorageConfig config = null;
            String configString = readFile(configFile);
            config = gson.fromJson(configString, StorageConfig.class);
            // A config that parses to null, as an empty file does with Gson, or that holds an ID
            // of 0 or less, is deleted and replaced below.
            if (config == null || config.id <= 0) {
                configFile.delete();
            } else {
                storageId = config.id;
                return;
            }
        }
        // createNewFile returns false if the file still exists or cannot be made. Either way no ID
        // is assigned and the exception reaches the caller.
        if (configFile.createNewFile()) {
            StorageConfig config = new StorageConfig();
            config.id = StorageManager.getCurrent().getScanner().nextId();
            String configString = gson.toJson(config);
            writeFile(configString, configFile);
            storageId = config.id;
        } else {
            throw new Exception("file_create_failed");
        }
    }

    /**
     * Each line is trimmed and the lines are joined with no separator, which suits the single JSON
     * object this class writes.
     */
    private static String readFile(File file) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        String line = "";
        StringBuilder sb = new StringBuilder();
        while (line != null) {
            line = in.readLine();
            if (line != null) {
                sb.append(line.trim());
            }
        }
        in.close();
        return sb.toString();
    }

    /**
     * Overwrites the file with the UTF-8 bytes of content. It returns true on success, and false
     * with a printed stack trace if writing throws.
     */
    private static boolean writeFile(String content, File file) throws IOException {
        RandomAccessFile rf = null;
        boolean result = false;
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes("UTF8"));
            out.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rf != null) {
                rf.close();
            }
        }
        return result;
    }

    /**
     * 获取描述文字
     */
    public String getDescription(Context context) {
        StringBuilder sb = new StringBuilder();
        // Indexes 0 and 1 both give the plain removable label; from index 2 the number is
        // appended, so index 2 gives "外部存储2".
        if (!removable) {
            sb.append("内部存储");
        } else {
            String externalStorageStr = "外部存储";
            if (index > 1) {
                externalStorageStr += index;
            }
            sb.append(externalStorageStr);
        }

        if (readOnly) {
            sb.append(" (Read only)");
        }
        return sb.toString();
    }

    /**
     * 获取可利用的空间
     */
    public long getAvailableBytes() {
        long availableByte = 0;
        try {
            StatFs stat = new StatFs(path);
            long availableBlocks = (long) stat.getAvailableBlocks();
            // Casting to long before multiplying keeps large volumes from overflowing int; if
            // StatFs fails, the result is 0.
            availableByte = (long) stat.getBlockSize() * availableBlocks;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return availableByte;
    }

    /**
     * 获取总的空间大小
     */
    public long getTotalBytes() {
        // A StatFs failure is not caught here, so it reaches the caller, toString included.
        StatFs stat = new StatFs(path);
        long totalBlocks = (long) stat.getBlockCount();
        long totalByte = (long) stat.getBlockSize() * totalBlocks;
        return totalByte;
    }

    /**
     * 获取已经使用的空间大小
     */
    public long getUsedBytes() {
        long usedByte = 0;
        try {
            StatFs stat = new StatFs(path);
            // Used space is total blocks minus available blocks, times the block size; it is 0 if
            // StatFs fails.
            long usedBlocks = stat.getBlockCount() - (long) (stat.getAvailableBlocks());
            usedByte = (long) stat.getBlockSize() * usedBlocks;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usedByte;
    }

    @Override
    public String toString() {
        String all = " path:" + path;
        all += " avaliable:" + SizeFormatter.format(getAvailableBytes(), 2);
        all += " total:" + SizeFormatter.format(getTotalBytes(), 2);
        return all;
    }

}
