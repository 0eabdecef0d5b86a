/*
 * Keeps one task object per id in a static map shared by the whole process, so answers about the
 * same id update the same object. Every access is synchronized on the class, so callers on
 * different threads see one consistent map.
 */
package com.cyvolio.common.lixian;

import java.util.HashMap;
import java.util.Map;

/**
 * The tasks known to the client, by id; a task is made once and updated as answers come.
 */
public class XLLixianTaskManager {

    private static final Map<Long, XLLixianTask> tasks = new HashMap<Long, XLLixianTask>();

    /**
     * The task of the id, made if new: resource type 0 (bt, as the task list gives it) and 5 (a
     * torrent's main task) make a torrent task, any other a task of one file (6 is a torrent's
     * file).
     */
    public static synchronized XLLixianTask createTask(long taskId, int resType) {
        XLLixianTask task = tasks.get(taskId);
        boolean bt = resType == 0 || resType == 5;
        // A known task is kept only if its kind matches. For example, id 7 stored as a one-file
        // task and asked for again with resType 5 is replaced by a new torrent task, which loses
        // the old basic and detail info.
        if (task == null || task.isBtTask() != bt) {
            task = bt ? new XLLixianBtTask(taskId) : new XLLixianNormalTask(taskId);
            tasks.put(taskId, task);
        }
        return task;
    }

    public static synchronized void removeTask(long taskId) {
        tasks.remove(taskId);
    }

    static synchronized XLLixianTask getTask(long taskId) {
        return tasks.get(taskId);
    }

    /**
     * XLLixianUtil.uninit calls this, so no task object outlives the session.
     */
    static synchronized void clear() {
        tasks.clear();
    }
}
