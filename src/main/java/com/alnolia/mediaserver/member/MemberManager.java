/*
 * Holds a single member-session object whose construction runs native init, and exposes native
 * login, logout and member-info calls. Results arrive as numeric events in onMemberNotify, which
 * passes each known event on to the one registered MemberListener.
 */
package com.alnolia.mediaserver.member;

import com.alnolia.logging.Logger;

public class MemberManager {
    private static final Logger LOG = Logger.getLogger(MemberManager.class);

    /**
     * Event codes read by onMemberNotify; code 2 has no case and is dropped like any other unknown
     * value.
     */
    private static final int EVENT_LOGIN_SUCCESS = 0;
    private static final int EVENT_LOGIN_FAILED = 1;
    private static final int EVENT_KICK_OUT = 3;
    private static final int EVENT_NEED_RELOGIN = 4;

    public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_INVALID_USERNAME = 2;
    public static final int ERROR_INVALID_PASSWORD = 3;

    private static MemberManager sInstance = null;

    private MemberListener mMemberListener;

    /**
     * Creates the instance lazily under the class lock, so native init runs only once per process
     * even when first calls race.
     */
    public synchronized static MemberManager getInstance() {
        if (sInstance == null) {
            sInstance = new MemberManager();
        }
        return sInstance;
    }

    /**
     * Replaces any earlier listener; passing null silences all notifications, since every case
     * checks for null.
     */
    public void setMemberListener(MemberListener listener) {
        mMemberListener = listener;
    }

    private MemberManager() {
        init();
    }

    /**
     * 接收会员登录通知
     * 
     * @param event 事件
     * @param errorCode 附加参数
     */
    private void onMemberNotify(int event, int errorCode) {
        LOG.debug("member notify. event={} errorCode={}", event, errorCode);
        switch (event) {
        case EVENT_LOGIN_SUCCESS:
            if (mMemberListener != null) {
                mMemberListener.onMemberLogin();
            }
            break;

        case EVENT_LOGIN_FAILED:
            if (mMemberListener != null) {
                // The errorCode argument is passed on only for failed logins; the other events
                // ignore it.
                mMemberListener.onMemberLoginFailed(errorCode);
            }
            break;

        case EVENT_KICK_OUT:
            if (mMemberListener != null) {
                mMemberListener.onMemberKickOut();
            }
            break;

        case EVENT_NEED_RELOGIN:
            if (mMemberListener != null) {
                mMemberListener.onMemberNeedRelogin();
            }
            break;

        default:
            break;
        }
    }

    /**
     * 初始化
     */
    private native void init();

    /**
     * 登录
     * 
     * @param userName 用户名
     * @param password 密码
     */
    public native void login(String userName, String password);

    /**
     * 注销
     */
    public native void logout();

    /**
     * 获取会员信息
     * 
     * @return 会员信息
     */
    public native String getMemberInfo();

    /**
     * 会员信息监听接口
     * 
     */
    public static interface MemberListener {

        /**
         * 会员登录成功
         */
        void onMemberLogin();

        /**
         * 会员登录失败
         * 
         * @param errorCode 错误码
         */
        void onMemberLoginFailed(int errorCode);

        /**
         * 会员被踢
         */
        void onMemberKickOut();

        /**
         * 需要重新登录
         */
        void onMemberNeedRelogin();
    }
}
