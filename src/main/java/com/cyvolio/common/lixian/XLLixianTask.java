/*
 * Base of the offline-space tasks. It keeps the fixed id and the latest basic and detail info, and
 * setData replaces each as a whole. Subclasses only state whether they are torrents.
 */
package com.cyvolio.common.lixian;

/**
 * A task of the offline space: its id, and what the server has told of it so far.
 */
public abstract class XLLixianTask {

    private final long taskId;
    private XLLX_TASKBASIC basicInfo;
    private XLLX_TASKDETAIL detailInfo;

    protected XLLixianTask(long taskId) {
        this.taskId = taskId;
        // Provides a non-null detail object from the start with a matching taskid, so
        // getDetailInfo can be read before any answer arrives.
        detailInfo = new XLLX_TASKDETAIL();
        detailInfo.taskid = taskId;
    }

    public long getTaskId() {
        return taskId;
    }

    public abstract boolean isBtTask();

    public boolean isNormalTask() {
        return !isBtTask();
    }

    public XLLX_TASKBASIC getBasicInfo() {
        return basicInfo;
    }

    public XLLX_TASKDETAIL getDetailInfo() {
        return detailInfo;
    }

    public void setData(XLLX_TASKBASIC basic) {
        basicInfo = basic;
    }

    public void setData(XLLX_TASKDETAIL detail) {
        detailInfo = detail;
    }
}
