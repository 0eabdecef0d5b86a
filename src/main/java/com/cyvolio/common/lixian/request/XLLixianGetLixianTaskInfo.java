/*
 * Fetches details for a mixed set of tasks by splitting them into one request for one-file tasks
 * and one for torrent tasks, then reports once to its own listeners. execute stores in pending how
 * many sub-requests it sends, and the inner listener counts down on each answer, keeping only the
 * first non-zero error. When pending reaches zero, the caller's listeners get the original task
 * array, not the arrays the sub-requests report.
 */
package com.cyvolio.common.lixian.request;

import com.cyvolio.common.lixian.XLLixianListener;
import com.cyvolio.common.lixian.XLLixianRequestBase;
import com.cyvolio.common.lixian.XLLixianTask;

/**
 * 获取任务详情: the details of the given tasks, asked of the server as two requests, one for
 * the tasks of one file and one for the torrent tasks; the listener's OnUpdateLixianTasksDetail
 * gets all the tasks once both have answered, with the first error met.
 */
public class XLLixianGetLixianTaskInfo extends XLLixianRequestBase {

    private XLLixianTask[] tasks;
    private int pending;
    private int errCode;
    private String errMsg;

    public void initTask(XLLixianTask[] tasks) {
        this.tasks = tasks;
    }

    /**
     * Both sub-requests share this listener. The counter and error live in this request, so one
     * instance should run one execute at a time.
     */
    private final XLLixianListener innerListener = new XLLixianListener() {
        @Override
        public boolean OnUpdateLixianTasksDetail(int code, String msg, int reqId, XLLixianTask[] result,
                Object userData) {
            // A later error never overwrites an earlier one. If both sub-requests fail, the caller
            // sees the first code that arrived.
            if (code != 0 && errCode == 0) {
                errCode = code;
                errMsg = msg;
            }
            if (--pending == 0) {
                // The id passed is this request's own, which matches what commitTask returned to
                // the caller.
                fireListener(errCode, errMsg, getId(), tasks, getUserData());
            }
            return false;
        }
    };

    @Override
    public boolean fireEvent(XLLixianListener listener, Object... args) {
        return listener.OnUpdateLixianTasksDetail((Integer) args[0], (String) args[1], (Integer) args[2],
                (XLLixianTask[]) args[3], args[4]);
    }

    @Override
    public boolean execute() {
        // Null or empty input sends nothing, so commitTask returns 0.
        if (tasks == null || tasks.length == 0) {
            return false;
        }
        XLLixianGetNormalTaskInfo normal = new XLLixianGetNormalTaskInfo();
        XLLixianGetBtTaskInfo bt = new XLLixianGetBtTaskInfo();
        int normalCount = 0;
        int btCount = 0;
        for (XLLixianTask task : tasks) {
            if (task.isBtTask()) {
                bt.addTaskid(task.getTaskId());
                btCount++;
            } else {
                normal.addTaskid(task.getTaskId());
                normalCount++;
            }
        }
        // These are reset before sending, so an earlier run's error cannot reach this one.
        errCode = 0;
        errMsg = "";
        // For example, two one-file tasks and one torrent give pending 2, while torrents alone
        // give 1.
        pending = (normalCount > 0 ? 1 : 0) + (btCount > 0 ? 1 : 0);
        boolean sent = true;
        if (normalCount > 0) {
            normal.attachListener(innerListener);
            sent = normal.commitTask() != 0;
        }
        // The torrent request is sent only if the first one went out, or if there was no first
        // one.
        if (btCount > 0 && sent) {
            bt.attachListener(innerListener);
            sent = bt.commitTask() != 0;
        }
        return sent;
    }
}
