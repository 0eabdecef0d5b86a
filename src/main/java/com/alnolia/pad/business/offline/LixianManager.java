/*
 * Keeps one process-wide manager that starts the offline-task library while a user is logged in
 * and shuts it down on logout, exposing whether it is ready. The constructor registers the manager
 * as a UserManager listener, so onLoggedIn runs initLixian and onLogout runs release. Callers
 * fetch a TaskGroup per task id; groups are created lazily in a map and are all reset and dropped
 * by release. A single LoginListener, when set, hears the result of each init attempt, and static
 * helpers classify tasks by type.
 */
package com.alnolia.pad.business.offline;

import android.content.Context;

import com.alnolia.logging.Logger;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.business.user.data.UserPo;
import com.cyvolio.common.lixian.XLLX_INITDATA;
import com.cyvolio.common.lixian.XLLixianBtTask;
import com.cyvolio.common.lixian.XLLixianNormalTask;
import com.cyvolio.common.lixian.XLLixianTask;
import com.cyvolio.common.lixian.XLLixianUtil;

import java.util.HashMap;

public class LixianManager implements UserManager.DefaultUserListener {
    private static final Logger logger = Logger.getLogger(LixianManager.class);
    private static LixianManager instance;

    private XLLixianUtil lixianUtil;
    
    private Context context;
    
    private UserManager userManager;
    private HashMap<Long , TaskGroup> taskStates;
    private boolean ready;
    private LoginListener loginListener;
    
    
    /**
     * loginListener is still null here, so an init done at construction reports only through
     * isLixianReady.
     */
    private LixianManager(Context context) {
        this.context = context;
        this.userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            initLixian();
        }
        userManager.addListener(this);
        taskStates = new HashMap<Long, TaskGroup>();
    }

    /**
     * Only the first call's context is kept; later calls ignore their argument. peekInstance
     * returns null until this has run once.
     */
    public static LixianManager getInstance(Context context) {
        if (instance == null) {
        	instance = new LixianManager(context);
        }
        return instance;
    }
    
    public static LixianManager peekInstance() {
       return instance;
    }
    
    /**
     * The same id returns the same group until release clears the map, so callbacks and paging
     * state set on it persist between calls.
     */
    public TaskGroup getTaskState(long taskId) {
        TaskGroup ts = taskStates.get(taskId);
        if (ts == null) {
            ts = new TaskGroup();
            taskStates.put(taskId, ts);
        }
        return ts;
    }
    
    public int deleteTasks(long taskId, long[] ids, Object src) {
        return getTaskState(taskId).deleteTasks(ids, src);
    }

    private XLLX_INITDATA buildInitData(UserPo userInfo) {
        XLLX_INITDATA initData = new XLLX_INITDATA();
        initData.userId = Long.valueOf(userInfo.userID);
        initData.userName = userInfo.userName;
        initData.userSessionId = userInfo.sessionID;
        initData.userJumpKey = userInfo.jumpKey;

        return initData;
    }

    public void release() {
    	// ready drops first so isLixianReady reports false for the whole teardown; nulling
    	// lixianUtil makes the next initLixian fetch and init it again.
    	ready = false;
    	for (TaskGroup ts : taskStates.values()) {
    	    ts.reset();
    	}
    	taskStates.clear();
    	if (lixianUtil != null) {
    		lixianUtil.uninit();
    		lixianUtil = null;
    	}
    }

    private void initLixian() {
        UserPo userInfo = userManager.getUser();

        lixianUtil = XLLixianUtil.getInstance();
        // ready takes the init result directly, so a failed init leaves the manager unready until
        // the next login event.
        ready = lixianUtil.init(context, buildInitData(userInfo));
        logger.debug("lixian login:" + ready);
        if (loginListener != null) {
            if (ready) {
                loginListener.onLoginSuccess();
            } else {
                loginListener.onLoginFailed();
            }
        }
    }
    
    public boolean isLixianReady() {
    	return ready;
    }

    @Override
    public void onLoginStart() {
        
    }

    @Override
    public void onLoggedIn(UserPo info) {
        initLixian();
    }

    @Override
    public void onLoginError(int state) {

    }

    public static boolean isDownloadable(XLLixianTask task) {
        return getTaskType(task) != 0;
    }

    // 0: not downloadable, 1: normal task of file class type 100, 2: BT task
    public static int getTaskType(XLLixianTask task) {
        // BT is tested first; a normal task counts only with class type 100. For example, a normal
        // task of another class type returns 0, so isDownloadable gives false.
        int r = 0;
        if (task instanceof XLLixianBtTask) {
            r = 2;
        } else {
            if (task instanceof XLLixianNormalTask) {
                if (task.getDetailInfo().filetype.getClassType() == 100) {
                    r = 1;
                }
            }
        }
        return r;
    }

    @Override
    public void onLogout() {
        release();
    }

    @Override
    public void onUserUpdated(UserPo info) {
        
    }

    public interface LoginListener {
        public void onLoginSuccess();
        public void onLoginFailed();
    }

    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }
}
