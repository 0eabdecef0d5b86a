/*
 * Represents a torrent task, whose files are sub-tasks that are fetched one page at a time. It
 * always reports isBtTask as true. XLLixianTaskManager uses that value to keep the right kind of
 * object for an id, and XLLixianGetLixianTaskInfo uses it to send the task to the torrent
 * sub-request.
 */
package com.cyvolio.common.lixian;

import com.cyvolio.common.lixian.request.XLLixianGetBtChildrenTask;

/** A torrent task: its files are sub-tasks. */
public class XLLixianBtTask extends XLLixianTask {

    public XLLixianBtTask(long taskId) {
        super(taskId);
    }

    @Override
    public boolean isBtTask() {
        return true;
    }

    /**
     * Asks for a page of the sub-tasks; the listener's OnObtainBtSubTasks gets them. Returns the
     * request id, 0 when it could not be sent.
     */
    public int obtainSubTasks(int type, int offset, int maxCount, int fileAttr, Object userData,
            XLLixianListener listener) {
        // Each call builds a new request, so pages asked for at the same time each get their own
        // id and user data.
        XLLixianGetBtChildrenTask request = new XLLixianGetBtChildrenTask();
        request.setMainBtTaskId(getTaskId());
        request.setRequestInfo(type, offset, maxCount, fileAttr);
        request.putUserData(userData);
        request.attachListener(listener);
        return request.commitTask();
    }
}
