/*
 * Fetches a page of offline tasks with full details by chaining two requests: a task-id list
 * request, then a task-info request fed by its result. initTask builds both sub-requests and
 * attaches innerListener to each. execute submits only the id-list request. When the ids arrive,
 * innerListener passes the tasks to the info request, and its detail callback reports to this
 * request's own listeners through OnObtainLixianTasks. initTask must run before execute, or
 * execute returns false.
 */
package com.cyvolio.common.lixian.request;

import com.cyvolio.common.lixian.XLLixianListener;
import com.cyvolio.common.lixian.XLLixianRequestBase;
import com.cyvolio.common.lixian.XLLixianTask;

/**
 * <ul>
 * 用户请求获取任务列表的数据类
 * </ul>
 * <p>
 * <b>使用说明</b>
 * </p>
 * <p>
 * <code>
 * <br/>XLLixianGetLixianTaskList req = new XLLixianGetLixianTaskList();<p/>
 * <br/>req.attachListener(Listener);<p/>
 * <br/>req.initTask(0, true, XLLixianGetTaskIdList.TT_ALL, 50);<p/>
 * <br/>req.commitTask();<p/>
 * </code>
 * </p>
 */
public class XLLixianGetLixianTaskList extends XLLixianRequestBase{

    private XLLixianGetTaskIdList	 mReqIdtask	 		= null;
    private XLLixianGetLixianTaskInfo mReqInfotask 		= null;
    /**
     * Total task count from the id-list reply, kept here so the later detail callback, which
     * carries no total, can still report it.
     */
    private int mTotleNum = 0;
    
	public XLLixianGetLixianTaskList()
    {
    }
    
    /**
     * <ul>
     * 初始化任务请求参数
     * </ul>
     * @param begintaskid 请求第一个任务的id
     * @param bforward 是否正向读取任务id
     * @param tasktype 请求任务的类型 具体看 {@link XLLixianGetTaskIdList}.TT_ALL 等
     * @param reqnum 读取任务的最大数量
     */
    public void initTask(long begintaskid, boolean bforward, int tasktype, int reqnum)
    {
        XLLixianGetTaskIdList tmpReqtask = new XLLixianGetTaskIdList();
        tmpReqtask.setBeginTaskId(begintaskid, bforward);
        tmpReqtask.setMaxReqNum(reqnum);
        tmpReqtask.setTaskType(tasktype);
        
        XLLixianGetLixianTaskInfo tmpReqInfotask = new XLLixianGetLixianTaskInfo();
        
        this.mReqIdtask  	= tmpReqtask;
        // Both sub-requests report to innerListener rather than to the caller's listeners; this is
        // what links the id step to the detail step.
        this.mReqIdtask.attachListener(innerListener);
        this.mReqInfotask 	= tmpReqInfotask;
        this.mReqInfotask.attachListener(innerListener);   
    }
    
    private XLLixianListener innerListener = new XLLixianListener() {

		@Override
		public boolean OnObtainLixianTasks(int ErrCode, String ErrMsg, int ReqID, XLLixianTask[] tasks, int TotleNum, Object UserData) {
			if (ErrCode == 0) {
    			
	    		// Stored before the detail request is submitted, so it is already set when
	    		// OnUpdateLixianTasksDetail fires.
	    		mTotleNum = TotleNum;
	    		// An empty page skips the detail request and reports at once, with error 0 and the
	    		// empty array.
	    		if (tasks.length == 0) {
	    			fireListener(ErrCode, ErrMsg, getId(), tasks, TotleNum, getUserData());
	    		} else {
	    			
	    			mReqInfotask.initTask(tasks);
		            
		            // A return of 0 from commitTask means the detail request could not be
		            // submitted, so the caller gets error -1 with the id-only tasks and the total.
		            if (mReqInfotask.commitTask() == 0) {
		            	fireListener(-1, ErrMsg, getId(), tasks, TotleNum, getUserData());
		            } 
	    		}
	    	} else {
	    		// On a failed id request the error code and message are passed on unchanged, with
	    		// whatever tasks the sub-request supplied.
	    		fireListener(ErrCode, ErrMsg, getId(), tasks, TotleNum, getUserData());
	    	}
			return false;
		}

		@Override
		public boolean OnUpdateLixianTasksDetail(int ErrCode, String ErrMsg,
				int ReqID, XLLixianTask[] tasks, Object UserData) {
			
			// The detail result is reported under this request's id and user data, not the
			// sub-request's ReqID, together with the total saved earlier.
			fireListener(ErrCode, ErrMsg, getId(), tasks, mTotleNum, getUserData());
			return false;
		}
    	
    };

	@Override
	public boolean fireEvent(XLLixianListener l, Object... args) {
		// Arguments are positional: error code, message, request id, task array, total count, user
		// data.
		return l.OnObtainLixianTasks((Integer) args[0], (String) args[1], (Integer) args[2], (XLLixianTask[]) args[3], (Integer) args[4], args[5]);
	}
	
	@Override
	public boolean execute() {
		
		if (mReqInfotask == null || mReqIdtask == null || mReqIdtask.commitTask() == 0) {
			return false;
		}

		return true;
	}
}
