/*
 * Holds the process-wide offline-space session, set by init and dropped by uninit, and starts
 * requests for that user. The request methods here return 0 without sending anything while no
 * session is held. Otherwise they build the request, store the user data and listener, and return
 * what commitTask gives. Requests read the session back through getInitData, so the session must
 * be set before any request runs.
 */
package com.cyvolio.common.lixian;

import android.content.Context;
import android.text.TextUtils;

import com.cyvolio.common.lixian.request.XLLixianDeleteTask;
import com.cyvolio.common.lixian.request.XLLixianGetLixianTaskList;

/**
 * 离线空间: the signed-in user's session with the offline-space server, and its requests.
 */
public class XLLixianUtil {

    private static final XLLixianUtil instance = new XLLixianUtil();

    private XLLX_INITDATA initData;

    public static XLLixianUtil getInstance() {
        return instance;
    }

    /** false when the user data lacks a user id or session. */
    public boolean init(Context context, XLLX_INITDATA initData) {
        // The context is not used. A userId of 0, or a null or empty session, leaves any earlier
        // session in place and returns false.
        if (initData == null || initData.userId == 0 || TextUtils.isEmpty(initData.userSessionId)) {
            return false;
        }
        this.initData = initData;
        return true;
    }

    public void uninit() {
        initData = null;
        // Also forgets every known task, since those objects came from the session that is ending.
        XLLixianTaskManager.clear();
    }

    public XLLX_INITDATA getInitData() {
        return initData;
    }

    public XLLixianTask getLixianTask(long taskId) {
        return XLLixianTaskManager.getTask(taskId);
    }

    /**
     * Asks for up to maxCount tasks after (or before) the given one, with their details; the
     * listener's OnObtainLixianTasks gets them. Returns the request id, 0 when not sent.
     */
    public int obtainLixianTasks(long beginTaskId, boolean forward, int taskType, int maxCount, Object userData,
            XLLixianListener listener) {
        if (initData == null) {
            return 0;
        }
        XLLixianGetLixianTaskList request = new XLLixianGetLixianTaskList();
        request.initTask(beginTaskId, forward, taskType, maxCount);
        request.putUserData(userData);
        request.attachListener(listener);
        return request.commitTask();
    }

    /** Moves the tasks to the trash; the listener's OnDeleteTasksToTrash gets the answer. */
    public int deleteTasksToTrash(long[] taskIds, Object userData, XLLixianListener listener) {
        if (initData == null) {
            return 0;
        }
        XLLixianDeleteTask request = new XLLixianDeleteTask();
        request.setDelFlag(2);
        // Ids are added in array order. An empty array still builds a request and reaches
        // commitTask, and its execute decides whether anything is sent.
        for (long taskId : taskIds) {
            request.addTask(taskId);
        }
        request.putUserData(userData);
        request.attachListener(listener);
        return request.commitTask();
    }
}
