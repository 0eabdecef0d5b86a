/*
 * Describes one storage volume: its root path, read-only and removable flags, a scan-time id, a
 * display index and the folder downloads go to. Outside the branch in loadId that sets it to 0,
 * the id comes from a storage.config JSON file at the volume root. That file is re-created with
 * the scanner's next id when it is missing or holds an id of 0 or less. Sizes are read through
 * StatFs on the root path, and describe builds a display label from the removable flag, the index
 * and the read-only flag.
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

public class StorageVolume {

    private final String path;
    private final boolean readOnly;
    private final boolean removable;

    private int id;
    private int index;
    private File downloadDir;

    StorageVolume(String path, boolean readOnly, boolean removable) {
        this.path = path;
        this.readOnly = readOnly;
        this.removable = removable;
    }

    public void setDownloadDir(File dir) {
        this.downloadDir = dir;
    }

    void setIndex(int index) {
        this.index = index;
    }

    int loadId() throws Exception {
        if (this.path == Environment.getExternalStorageDirectory().toString()) {
            id = 0;
        } else {
            loadOrCreateId();
        }
        return id;
    }

    void deleteConfig() {
        new File(this.path, "storage.config").delete();
    }

    public int getId() {
        return this.id;
    }

    public String getPath() {
        return this.path;
    }

    public String getDownloadPath() {
        // With no download dir set, a kankanpad folder under the root is used and created if
        // missing.
        if (downloadDir == null) {
            downloadDir = new File(getPath(), "kankanpad");
            if (!downloadDir.exists() || !downloadDir.isDirectory()) {
                downloadDir.mkdirs();
            }
        }
        return downloadDir.getAbsolutePath();
    }

    private void loadOrCreateId() throws Exception {
        Gson gson = new Gson();
        File configFile = new File(getPath(), "storage.config");
        if (configFile.exists()) {
            StorageConfig config = gson.fromJson(readFile(configFile), StorageConfig.class);
            // A stored id is kept only if the JSON parses and the id is above 0. For example,
            // {"id":3} gives id 3, while {"id":0} deletes the file and assigns a new id.
            if ((config != null) && (config.id > 0)) {
                this.id = config.id;
                return;
            }

            configFile.delete();
        }
        if (configFile.createNewFile()) {
            StorageConfig config = new StorageConfig();
            // StorageManager.getCurrent() must be non-null here, so this only works while a
            // manager exists.
            config.id = StorageManager.getCurrent().getScanner().nextId();
            String json = gson.toJson(config);
            writeFile(json, configFile);
            this.id = config.id;
        } else {
            // createNewFile returns false if the file already exists; the exception makes
            // filterUnique skip this volume.
            throw new Exception("file_create_failed");
        }
    }

    private static String readFile(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = "";
        StringBuilder stringBuilder = new StringBuilder();

        while (line != null) {
            line = reader.readLine();
            if (line == null) {
                break;
            }
            // Lines are trimmed and joined with no separator, which keeps single-line JSON intact.
            stringBuilder.append(line.trim());
        }
        reader.close();
        return stringBuilder.toString();
    }

    private static boolean writeFile(String content, File file) throws IOException {
        RandomAccessFile raf = null;
        boolean rst = false;
        try {
            FileOutputStream os = new FileOutputStream(file);
            // The JSON is written as UTF-8; any failure is printed and the method returns false.
            os.write(content.getBytes("UTF8"));
            os.close();
            rst = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                raf.close();
            }
        }
        return rst;
    }

    public String describe(Context context) {
        StringBuilder sb = new StringBuilder();
        if (!removable) {
            sb.append("内部存储");
        } else {
            // Indexes 0 and 1 give the plain label "外部存储"; index 2 gives "外部存储2".
            if (index > 1) {
                sb.append("外部存储" + index);
            } else {
                sb.append("外部存储");
            }
        }
        if (readOnly) {
            sb.append(" (Read only)");

        }
        return sb.toString();
    }

    public long getAvailableBytes() {
        long av = 0;
        try {
            
            StatFs st = new StatFs(getPath());
            
            long blocks = st.getAvailableBlocks();
            long blockSize = st.getBlockSize();
            // Both factors are longs because the product can exceed int range: 1,000,000 blocks ×
            // 4096 bytes = 4,096,000,000. Any error yields 0.
            av = blocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return av;
    }

    public long getTotalBytes() {
        // Unlike the other size methods, this catches nothing, so a StatFs failure propagates to
        // callers such as toString.
        StatFs st = new StatFs(getPath());
        long blocks = st.getBlockCount();
        long blockSize = st.getBlockSize();
        return blocks * blockSize;
    }

    public long getUsedBytes() {
        long u = 0;
        try {
            StatFs st = new StatFs(getPath());
            // Used space is the total block count minus the available blocks, times the block
            // size; it is 0 on error.
            long ab = st.getBlockCount() - st.getAvailableBlocks();
            long blockSize = st.getBlockSize();
            u = ab * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return u;
    }

    public String toString() {
        String p = " path:" + getPath();
        String a = " avaliable:" + SizeFormatter.format(getAvailableBytes(), 2);
        String t = " total:" + SizeFormatter.format(getTotalBytes(), 2);
        return p + a + t;
    }
}
