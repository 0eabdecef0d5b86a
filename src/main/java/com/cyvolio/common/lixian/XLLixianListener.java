/*
 * Collects the callbacks of every offline-space request in one class with empty defaults, so a
 * caller subclasses it and overrides only the results it expects. Each callback gets an error code
 * and message, the request id that commitTask returned, the result, and the user data stored with
 * putUserData. This lets one listener tell apart the answers to several requests it has started.
 * Every default returns false.
 */
package com.cyvolio.common.lixian;

/**
 * Results of the offline-space requests; a listener overrides those it waits for. The return
 * value is ignored by the requests.
 */
public class XLLixianListener {

    /**
     * tasks is the page that was asked for, and totalNum is the server's total count, so a caller
     * can tell whether more pages remain.
     */
    public boolean OnObtainLixianTasks(int errCode, String errMsg, int reqId, XLLixianTask[] tasks, int totalNum,
            Object userData) {
        return false;
    }

    public boolean OnUpdateLixianTasksDetail(int errCode, String errMsg, int reqId, XLLixianTask[] tasks,
            Object userData) {
        return false;
    }

    public boolean OnCreateLixianTask(int errCode, String errMsg, int reqId, XLLixianTask task, Object userData) {
        return false;
    }

    /**
     * fileIndex and children describe the torrent files of the new task, and taskId is the main
     * task.
     */
    public boolean OnCreateLixianBtTask(int errCode, String errMsg, int reqId, long taskId, String lixianUserId,
            int[] fileIndex, XLLixianTask[] children, Object userData) {
        return false;
    }

    public boolean OnDeleteTasksToTrash(int errCode, String errMsg, int reqId, XLLX_TASKRESPSTATUS[] status,
            Object userData) {
        return false;
    }

    public boolean OnDeleteTasksFromTrash(int errCode, String errMsg, int reqId, XLLX_TASKRESPSTATUS[] status,
            Object userData) {
        return false;
    }

    /**
     * mainTask is the torrent that the page belongs to, and offset and count place the page within
     * its sub-tasks.
     */
    public boolean OnObtainBtSubTasks(int errCode, String errMsg, int reqId, XLLixianTask mainTask,
            XLLixianTask[] subTasks, int offset, int count, Object userData) {
        return false;
    }

    public boolean OnObtainBtFileList(int errCode, String errMsg, int reqId, XLLX_BTFILE[] files, String failedUrl,
            Object userData) {
        return false;
    }

    public boolean OnObtainBtSeedFileContent(int errCode, String errMsg, int reqId, byte[] content,
            Object userData) {
        return false;
    }

    public boolean OnObtainLixianUserInfo(int errCode, String errMsg, int reqId, XLLX_USERINFO info,
            Object userData) {
        return false;
    }
}
