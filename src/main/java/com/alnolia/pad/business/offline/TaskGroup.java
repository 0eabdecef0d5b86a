/*
 * Loads offline tasks for one group in pages and keeps them in a local cache. The group is either
 * the top-level task list or, when btTaskId is non-zero, the sub-tasks of that BT task.
 * requestTasks stores the offset and count and calls dispatchRequest. dispatchRequest serves the
 * window from the cache when it can, and otherwise asks the server for 100 more; the server
 * callback adds the batch and dispatches again. requesting refuses overlapping requests until a
 * result or error is delivered, and pendingRequest tags the current server call so replies to
 * earlier calls are ignored. Deletions go to the trash through the same listener.
 */
package com.alnolia.pad.business.offline;

import com.alnolia.logging.Logger;
import com.cyvolio.common.lixian.XLLX_TASKRESPSTATUS;
import com.cyvolio.common.lixian.XLLixianBtTask;
import com.cyvolio.common.lixian.XLLixianListener;
import com.cyvolio.common.lixian.XLLixianTask;
import com.cyvolio.common.lixian.XLLixianTaskManager;
import com.cyvolio.common.lixian.XLLixianUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 任务分组
 */
class TaskGroup {

    private static final Logger LOG = Logger.getLogger(TaskGroup.class);

    private XLLixianUtil lixianUtil;
    /**
     * Stays -1 until the first non-empty server batch, then holds the total the server reported.
     */
    public int totalCount = -1;
    private List<XLLixianTask> tasks = new ArrayList<XLLixianTask>();
    private TaskGroup.TaskListCallback callback;
    private long btTaskId;
    /**
     * Id of the last task in the latest batch; it is the starting point of the next top-level
     * request.
     */
    private long lastTaskId;
    /**
     * Set true when a batch has fewer than 100 tasks or is empty. While it is true,
     * dispatchRequest stops asking the server and delivers whatever is cached from offset onward.
     */
    private boolean hasMore;
    private int requestCount;
    private int offset;
    private boolean requesting;
    /**
     * Token for the current server call; replies are matched to it by reference.
     */
    private Object pendingRequest;

    TaskGroup() {
        lixianUtil = XLLixianUtil.getInstance();
    }

    private XLLixianListener taskListener = new XLLixianListener() {

        @Override
        public boolean OnObtainLixianTasks(int result, String msg, int taskType, XLLixianTask[] taskarray, int count, Object reqdata) {
            if (reqdata != pendingRequest) {
                return false;
            }
            handleTaskResult(result, taskarray, count);
            return false;
        }

        @Override
        public boolean OnObtainBtSubTasks(int result, String msg, int taskType, XLLixianTask btTask, XLLixianTask[] subTasks,
                int subTaskNum, int filterTaskNum, Object reqdata) {
            if (reqdata != pendingRequest) {
                return false;
            }
            handleTaskResult(result, subTasks, subTaskNum);
            return false;
        }

        @Override
        public boolean OnDeleteTasksToTrash(int result, String msg, int taskType, XLLX_TASKRESPSTATUS[] delTaskInfo,
                Object reqData) {
            // Any failure, or an empty status array, is reported as -99 whatever code the SDK
            // gave.
            if (result != 0 || delTaskInfo == null || delTaskInfo.length == 0) {
                deliverError(-99);
                return false;
            }

            // Removes each deleted id from the cache and then delivers the whole cache, not the
            // requested window.
            for (int i = 0; i < delTaskInfo.length; i++) {
                for (int j = 0; j < tasks.size(); j++) {
                    XLLixianTask task = tasks.get(j);
                    if (task.getTaskId() == delTaskInfo[i].taskid) {
                        tasks.remove(task);
                        break;
                    }
                }
            }
            deliverTasks(tasks);
            return false;
        }

        private void handleTaskResult(int result, XLLixianTask[] taskarray, int count) {
            if (result != 0) {
                deliverError(result);
            } else if (taskarray != null && taskarray.length != 0) {
                LOG.trace("result:" + result + ", tasks num:" + taskarray.length + ", total" + count);
                // For example, a full batch of 100 leaves it false, so more can be fetched; a
                // batch of 37 sets it true.
                hasMore = (taskarray.length < 100);
                totalCount = count;
                lastTaskId = taskarray[taskarray.length - 1].getTaskId();
                filterAndAddTasks(taskarray);
                // Dispatches again so the enlarged cache is checked against the window. Filtering
                // can drop tasks, so filling one window may take several batches.
                dispatchRequest();
            } else {
                LOG.trace("result:" + result + ", tasks num:0, total" + count);
                hasMore = true;
                dispatchRequest();
            }
        }
    };


    /**
     * Returns the SDK call's own result; the outcome arrives later in OnDeleteTasksToTrash.
     */
    public int deleteTasks(long[] taskIds, Object reqData) {
        return lixianUtil.deleteTasksToTrash(taskIds, reqData, taskListener);
    }

    private boolean isBtTask() {
        return btTaskId != 0;
    }

    /**
     * BT sub-tasks are all kept; top-level tasks are kept only if LixianManager.isDownloadable
     * accepts them.
     */
    private void filterAndAddTasks(XLLixianTask[] taskarray) {
        List<XLLixianTask> newTasks = null;
        if (isBtTask()) {
            newTasks = Arrays.asList(taskarray);
        } else {
            newTasks = new ArrayList<XLLixianTask>();
            for (XLLixianTask task : taskarray) {
                if (LixianManager.isDownloadable(task)) {
                    newTasks.add(task);
                }
            }
        }
        tasks.addAll(newTasks);
        LOG.trace("filterTasks. video tasks size:" + tasks.size() + ", mRequestCount:" + requestCount);
    }


    void setBtTaskId(long taskid) {
        btTaskId = taskid;
    }

    void setCallback(TaskGroup.TaskListCallback callback) {
        this.callback = callback;
    }

    /**
     * requesting is cleared only after the callback returns, so a new request started from inside
     * the callback is refused.
     */
    private void deliverTasks(List<XLLixianTask> tasks) {
        if (callback != null) {
            callback.onTasksLoaded(tasks);
        }
        requesting = false;
    }

    private void deliverError(int errCode) {
        if (callback != null) {
            callback.onError(errCode);
        }
        requesting = false;
    }

    /**
     * force resets the cache and the token first, so a reply to the old server call is dropped.
     */
    boolean reloadTasks(int offset, int count, boolean force) {
        if (force) {
            reset();
        }
        return requestTasks(offset, count);
    }

    /**
     * Returns false when a request is already running. Otherwise it returns !hasMore as it stands
     * just after dispatching, before any server reply.
     */
    boolean requestTasks(int offset, int count) {
        LOG.trace("request tasks. start:" + offset + ", count:" + count + ", mRequesting:" + requesting);
        if (!requesting) {
            this.offset = offset;
            this.requestCount = count;
            dispatchRequest();
            return !hasMore;
        }
        return false;
    }

    private void dispatchRequest() {
        requesting = true;
        // The cache must hold more than offset + count tasks. For example, with offset 0 and count
        // 20, a cache of 21 is served from memory, but a cache of exactly 20 moves on to the
        // checks below.
        if (offset + requestCount < tasks.size()) {
            List<XLLixianTask> requestedTask = new ArrayList<XLLixianTask>();
            for (int i = offset; i < offset + requestCount; i++) {
                requestedTask.add(tasks.get(i));
            }
            deliverTasks(requestedTask);
            return;
        }

        // Once the server has nothing more, the rest of the cache from offset is delivered, even
        // if it holds fewer than requested.
        if (hasMore) {
            List<XLLixianTask> requestedTask = new ArrayList<XLLixianTask>();
            for (int i = offset; i < tasks.size(); i++) {
                requestedTask.add(tasks.get(i));
            }
            deliverTasks(requestedTask);
            return;
        }

        requestFromServer();
    }

    private void requestFromServer() {
        int res = 0;
        // A fresh token for each server call, so only the newest reply is handled.
        pendingRequest = new Object();
        if (isBtTask()) {
            XLLixianBtTask manager = (XLLixianBtTask) XLLixianTaskManager.createTask(btTaskId, 5);
            // BT sub-tasks are requested from the count already cached, 100 at a time; top-level
            // tasks continue from lastTaskId.
            manager.obtainSubTasks(2, tasks.size(), 100, 1, pendingRequest, taskListener);
        } else {
            lixianUtil.obtainLixianTasks(lastTaskId, true, 2, 100, pendingRequest, taskListener);
        }
        LOG.trace("request tasks from server. res:" + res);
    }

    /**
     * Clears the paging state and the cache; btTaskId and the callback are kept.
     */
    void reset() {
        offset = 0;
        requestCount = 0;
        hasMore = false;
        tasks.clear();
        totalCount = -1;
        lastTaskId = 0;
        requesting = false;
        pendingRequest = null;
    }

    /**
     * Lets the caller set the flag directly, which changes whether dispatchRequest will contact
     * the server.
     */
    void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    interface TaskListCallback {
        void onTasksLoaded(List<XLLixianTask> tasks);
        void onError(int errorCode);
    }
}
