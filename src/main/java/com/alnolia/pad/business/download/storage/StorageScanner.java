/*
 * Builds the list of storage volumes for StorageManager. scan creates candidate volumes, drops any
 * whose loaded id matches one already kept, and numbers the rest 0, 1, 2 in order. Only the
 * primary external storage is a candidate, and only while it is mounted read-write or read-only.
 * idCounter supplies ids to volumes that must create a new storage.config; they reach it through
 * the manager's scanner.
 */
package com.alnolia.pad.business.download.storage;

import android.content.Context;
import android.os.Environment;

import com.alnolia.logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class StorageScanner {

    private Context context;
    /**
     * Starts at 0, so the first id handed out is 1; each new scanner starts over.
     */
    private int idCounter = 0;
    Logger logger = Logger.getLogger(StorageScanner.class);

    StorageScanner(Context context) {
        this.context = context;

    }

    int nextId() {
        idCounter++;
        return idCounter;
    }

    List<StorageVolume> scan() {
        List<StorageVolume> storages = createVolumes();
        List<StorageVolume> uniqueStorages = filterUnique(storages);
        assignIndexes(uniqueStorages);
        return uniqueStorages;
    }

    private void assignIndexes(List<StorageVolume> storages) {
        for (int i = 0; i < storages.size(); i++) {
            storages.get(i).setIndex(i);
        }
    }

    // 寻找外部存储设备
    StorageVolume findExternalVolume() {
        String path = Environment.getExternalStorageDirectory().getPath();
        boolean removable = Environment.isExternalStorageRemovable();

        String state = Environment.getExternalStorageState();
        // Any other storage state makes this return null, so the scan yields no volumes.
        boolean available = state.equals(Environment.MEDIA_MOUNTED)
                || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        boolean readOnly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        StorageVolume v = null;
        if (available) {
            try {
                v = new StorageVolume(path, readOnly, removable);
                // getExternalFilesDir may return null; getDownloadPath then falls back to a folder
                // under the volume root.
                v.setDownloadDir(this.context.getExternalFilesDir("downloads"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return v;
    }

    // 得到可用的外部存储设备
    private List<StorageVolume> createVolumes() {
        List<StorageVolume> storages = new ArrayList<StorageVolume>();
        HashSet<String> paths = new HashSet<String>();

        // 将外部存储加入到表中
        StorageVolume ev = findExternalVolume();
        if (ev != null) {
            storages.add(ev);
            paths.add(ev.getPath());
        }

        return storages;
    }

    // 过滤掉重复的设备
    List<StorageVolume> filterUnique(List<StorageVolume> storages) {

        List<StorageVolume> uniqueStorages = new ArrayList<StorageVolume>();
        for (StorageVolume storage : storages) {
            try {
                // If loading the id throws, the volume is skipped and left out of the result.
                int id = storage.loadId();
                boolean exists = false;
                for (StorageVolume st : uniqueStorages) {
                    if (st.getId() == id) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    uniqueStorages.add(storage);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // 删除各设备上的配置文件
        for (StorageVolume st : uniqueStorages) {
            // storage.config is deleted from every kept volume after deduplication, so the ids
            // only last for one scan.
            st.deleteConfig();
        }

        return uniqueStorages;
    }
}
