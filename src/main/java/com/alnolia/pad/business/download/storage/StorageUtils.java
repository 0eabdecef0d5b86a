/*
 * Finds the device's storage volumes, at present only the primary external storage while it is
 * mounted. getStorages collects them, then dedupeStorages resolves each volume's ID, which may
 * write its config file, and then each kept volume gets a position index. nextId hands out
 * positive IDs from a per-instance counter that starts again at 1 in every new instance.
 */
package com.alnolia.pad.business.download.storage;

import android.content.Context;
import android.os.Environment;

import com.alnolia.logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class StorageUtils {

    Logger logger = Logger.getLogger(StorageUtils.class);
    private Context context;
    /**
     * Lives only in memory: the first nextId call returns 1, the next returns 2, and so on.
     */
    private int counter = 0;

    StorageUtils(Context context) {
        this.context = context;
    }

    int nextId() {

        return ++counter;
    }

    /**
     * 获得系统的存储器
     * 
     * @return storages
     */
    List<StorageInfo> getStorages() {
        List<StorageInfo> potentialStorages = collectStorages();
        List<StorageInfo> storages = dedupeStorages(potentialStorages);
        // Indexes follow list order after deduplication, so the first kept volume gets 0.
        assignIndexes(storages);
        return storages;
    }

    /**
     * 按顺序给每个存储器赋索引
     */
    private void assignIndexes(List<StorageInfo> storages) {
        for (int i = 0; i < storages.size(); i++) {
            storages.get(i).setIndex(i);
        }
    }

    StorageInfo getExternalStorage() {

        String path = Environment.getExternalStorageDirectory().getPath();// 外部存储根路径
        boolean removable = Environment.isExternalStorageRemovable();

        String status = Environment.getExternalStorageState();
        // Writable and read-only mounts both count; any other state, such as removed or unmounted,
        // makes this method return null.
        boolean mounted = status.equals(Environment.MEDIA_MOUNTED)
                || status.equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        boolean mountedReadOnly = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED_READ_ONLY);

        StorageInfo storage = null;
        if (mounted) {
            try {
                storage = new StorageInfo(path, mountedReadOnly, removable);
                // getExternalFilesDir may return null, in which case StorageInfo falls back to its
                // kankanpad folder on first use.
                storage.setDownloadDir(context.getExternalFilesDir("downloads"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return storage;
    }

    /**
     * 收集系统上的存储器（目前只有外部存储器）
     */
    private List<StorageInfo> collectStorages() {
        List<StorageInfo> storages = new ArrayList<StorageInfo>();
        HashSet<String> seenPaths = new HashSet<String>();

        // 外部存储器 既可以是内设的也可以是外接的
        StorageInfo externalStorage = getExternalStorage();
        if (externalStorage != null) {
            storages.add(externalStorage);
            seenPaths.add(externalStorage.getPath());
        }

        return storages;
    }

    /**
     * 按存储器标识去重，相同标识只保留第一个，之后删除各存储器的配置文件
     */
    List<StorageInfo> dedupeStorages(List<StorageInfo> potentialStorages) {

        List<StorageInfo> storages = new ArrayList<StorageInfo>();
        // A volume whose ID cannot be resolved is skipped. Among equal IDs the first wins, so IDs
        // [0, 3, 3] keep only the first two entries.
        for (StorageInfo potentialStorage : potentialStorages) {

            try {
                int storageId = potentialStorage.resolveStorageId();
                boolean alreadyInList = false;
                for (StorageInfo item : storages) {
                    if (item.getStorageId() == storageId) {
                        alreadyInList = true;
                        break;
                    }
                }
                if (!alreadyInList) {
                    storages.add(potentialStorage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Config files of kept volumes are removed after their IDs are read, so on the next scan
        // non-primary volumes get new IDs from the counter.
        for (StorageInfo item : storages) {
            item.deleteConfig();
        }

        return storages;
    }

}
