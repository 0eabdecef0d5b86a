/*
 * Serves download-task operations through the ITaskManager stub by forwarding each command to
 * native methods and caching the native task list for reads. Commands that change tasks (create,
 * start, stop, destroy) drop the cache with forceUpdate, so the next read fetches fresh data.
 * Reads go through updateTasks, which refetches at most once per UPDATE_INTERVAL milliseconds. The
 * cache is an array plus two maps keyed by task id and by URL, rebuilt together and guarded by
 * this object's monitor, while the native commands themselves run unsynchronized.
 */
package com.alnolia.mediaserver.download;

import android.net.Uri;
import android.os.Environment;

import com.alnolia.logging.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务管理器
 * 
 */
public class TaskManager extends ITaskManager.Stub {

    private static final Logger LOG = Logger.getLogger(TaskManager.class);
    private static final String DOWNLOAD = "TDDOWNLOAD/DOWNLOAD";
    /**
     * Cache lifetime in milliseconds: after a fetch at 5000, a read at 5800 reuses the cache and a
     * read at 6000 refetches.
     */
    private static final long UPDATE_INTERVAL = 1000;

    private TaskInfo[] mTasks;
    private Map<Long, TaskInfo> mIdTaskMap;
    private Map<String, TaskInfo> mUrlTaskMap;
    /**
     * Time of the last successful fetch, or -1 when the cache is empty, which forces the next
     * updateTasks to fetch because now - (-1) exceeds the interval.
     */
    private long mLastUpdateTime;

    /**
     * 构造函数
     **/
    public TaskManager() {
        LOG.debug("construction.");
        mTasks = null;
        mIdTaskMap = new HashMap<Long, TaskInfo>();
        mUrlTaskMap = new HashMap<String, TaskInfo>();
        mLastUpdateTime = -1;
    }

    /** @see ITaskManager#createTask **/
    @Override
    public int createTask(String url, String name, boolean startNow) {
        // Stays 1 and is returned as is when external storage is not mounted; a native result of 0
        // means success.
        int err = 1;
        LOG.trace("create task. url={} name={} start={}", url, name, startNow);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // The stored name is the given name plus the URL path's extension, e.g. name "clip"
            // and path "/v/a.mp4" give "clip.mp4"; a path with no dot leaves the name ending in a
            // bare ".".
            err = native_createTask(url, name + "." + getExtension(url),
                    startNow);
            if (err == 0) {
                forceUpdate();
            } else {
                LOG.error("create task failed. err={}", err);
            }
        } else {
            LOG.error("external storage have not mounted. state={}",
                    Environment.getExternalStorageState());
        }
        return err;
    }

    /** @see ITaskManager#startTask **/
    @Override
    public int startTask(long id) {
        int err = native_startTask(id);
        if (err == 0) {
            forceUpdate();
        }
        return err;
    }

    /** @see ITaskManager#stopTask **/
    @Override
    public void stopTask(long id) {
        native_stopTask(id);
        forceUpdate();
    }

    /** @see ITaskManager#destroyTask **/
    @Override
    public void destroyTask(long id, boolean deleteFile) {
        native_destroyTask(id, deleteFile);
        forceUpdate();
    }

    /** @see ITaskManager#addServerResource **/
    @Override
    public void addServerResource(long id, String url) {
        native_addServerResource(id, url);
    }

    /** @see ITaskManager#getTaskInfoById **/
    @Override
    public synchronized TaskInfo getTaskInfoById(long id) {
        updateTasks();
        return mIdTaskMap.get(id);
    }

    /** @see ITaskManager#getTaskInfoByUrl **/
    @Override
    public synchronized TaskInfo getTaskInfoByUrl(String url) {
        updateTasks();
        return mUrlTaskMap.get(url);
    }

    /** @see ITaskManager#getTasks **/
    @Override
    public synchronized TaskInfo[] getTasks() {
        updateTasks();
        return mTasks;
    }

    /** @see ITaskManager#getTaskIdByUrl **/
    @Override
    public long getTaskIdByUrl(String url) {
        updateTasks();
        TaskInfo taskInfo = getTaskInfoByUrl(url);
        // Unknown URLs yield TaskInfo.INVALID_TASK_ID rather than null.
        return (taskInfo != null) ? taskInfo.id : TaskInfo.INVALID_TASK_ID;
    }

    /**
     * 清除所有任务
     **/
    private synchronized void forceUpdate() {
        mTasks = null;
        mIdTaskMap.clear();
        mUrlTaskMap.clear();
        mLastUpdateTime = -1;
    }

    /**
     * 更新所有任务信息
     **/
    private synchronized void updateTasks() {
        long now = System.currentTimeMillis();
        if (now - mLastUpdateTime >= UPDATE_INTERVAL) {
            forceUpdate();
            String str = native_getTasks();
            // When the native list is null, the maps stay empty and mLastUpdateTime stays -1, so
            // getTasks returns null and the next read retries at once.
            if (str != null) {
                mTasks = TaskInfo.newArray(str);
                for (TaskInfo taskInfo : mTasks) {
                    mIdTaskMap.put(taskInfo.id, taskInfo);
                    // A later task with the same URL replaces the earlier one in the URL map,
                    // while the id map keeps both.
                    mUrlTaskMap.put(taskInfo.url, taskInfo);
                }
                mLastUpdateTime = now;
            }
        }
    }

    /**
     * 从给定的URL解析出扩展名
     * 
     * @param url 链接地址
     * @return 扩展名
     **/
    private String getExtension(String url) {
        String path = Uri.parse(url).getPath();
        int pos = path.lastIndexOf(".");
        // Everything after the last dot of the path, with query and fragment excluded; a path
        // without a dot gives an empty string.
        return (pos != -1) ? path.substring(pos + 1) : "";
    }

    // native方法声明
    private native int native_createTask(String url, String name,
            boolean startNow);

    private native int native_startTask(long id);

    private native void native_stopTask(long id);

    private native void native_destroyTask(long id, boolean deleteFile);

    private native void native_addServerResource(long id, String url);

    private native String native_getTasks();

}
