/*
 * Runs the account login lifecycle as one shared instance that wraps the member SDK's XLUserUtil
 * and reports progress to registered UserListener objects. A login goes from doLogin to the SDK's
 * onUserLogin callback, then to onLoginSuccess, which starts LoadAccountInfoTask to fetch VIP
 * data. Only when that task succeeds is the user committed, the credentials saved and listeners
 * told onLoginSuccess. SDK callbacks post their work to handler, so the shared fields are changed
 * from that handler. init must run before getInstance returns anything but null.
 */
package com.alnolia.pad.business.user.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.alnolia.logging.Logger;
import com.alnolia.pad.business.record.RecordManager;
import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.business.user.data.VipInfo;
import com.alnolia.pad.support.manager.ConstantManager;
import com.alnolia.pad.support.network.AppInfo;
import com.alnolia.pad.support.network.NetworkUtils;
import com.alnolia.pad.support.statistic.HaBoStatisticalReport;
import com.cyvolio.XLStat.XLStat;
import com.cyvolio.common.member.XLOAuthInfo;
import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserInfo;
import com.cyvolio.common.member.XLUserScope;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.common.member.xl_hspeed_capacity;
import com.cyvolio.common.member.xl_lixian_capacity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserManager {

    static final Logger logger = com.alnolia.logging.Logger.getLogger(UserManager.class);

    /**
     * Set only by init; each call replaces the instance and initialises the SDK again.
     */
    private static UserManager instance = null;

    public static void init(Context context) {
        instance = new UserManager(context);
    }

    public static UserManager getInstance() {
        return instance;
    }

    private final int initialState = 0;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that called
     * init, and that thread must have one.
     */
    final Handler handler;
    final XLUserUtil userUtil;
    /**
     * Null until a login or account load succeeds; cleared on logout and on every failure.
     */
    UserPo currentUser;
    /**
     * Credentials for the next doLogin, seeded from saved preferences in the constructor.
     */
    String username;
    String password;
    public boolean autoLogin = true;
    /**
     * Name of the last successful login; logout leaves it unchanged.
     */
    String activeUsername;
    Set<UserListener> listeners;

    RecordManager recordManager;
    /**
     * True from doLogin until onLoginSuccess, onAccountLoaded, a failure or logout.
     */
    boolean loggingIn;
    /**
     * Kept so logout can cancel a VIP load still in flight.
     */
    LoadAccountInfoTask loadAccountInfoTask;

    /**
     * Each callback logs on the calling thread, posts its handling to handler, then returns the
     * superclass result.
     */
    final XLOnUserListener userListener = new XLOnUserListener(){

        @Override
        public boolean onUserActivated(final int errorCode, XLUserInfo userInfo, Object user,
                final String errorDesc) {

            logUserInfo(userInfo);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // On success, asks the SDK for user info; the answer arrives in
                    // onUserInfoCatched.
                    if (errorCode == 0) {
                        logger.debug("member activated success.");
                        userUtil.getUserInfo(null, userListener, null);
                    } else {
                        logger.warn("onUserActivated errorCode={} errorDesc={}",errorCode, errorDesc);

                        onLoginFailed(errorCode, errorDesc);
                    }
                }
            });
            return super.onUserActivated(errorCode, userInfo, user, errorDesc);
        }

        @Override
        public boolean onUserInfoCatched(final int errorCode,
                List<XLUserInfo.USERINFOKEY> otherParams, final XLUserInfo userInfo, Object user) {

            logUserInfo(userInfo);
            handler.post(new Runnable(){

                @Override
                public void run() {
                    if (errorCode == 0) {
                        logger.debug("onUserInfoCached success.");
                        // A user-info fetch ends in onAccountLoaded, which sends
                        // onAccountActivated, not onLoginSuccess.
                        onAccountLoaded(toUserPo(userInfo));
                    } else {
                        logger.warn("onUserInfoCached errorCode={}", errorCode);
                        // This callback has no description, so an empty string is passed.
                        onLoginFailed(errorCode, "");
                    }
                }});
            return super.onUserInfoCatched(errorCode, otherParams, userInfo, user);
        }

        @Override
        public boolean onUserLogin(final int errorCode, final XLUserInfo userInfo, Object user,
                final String errorDesc) {
            logUserInfo(userInfo);
            // The result is handled 2000 ms later; if logout runs in between,
            // removeCallbacksAndMessages drops it and the login never completes.
            handler.postDelayed(new Runnable(){

                @Override
                public void run() {
                    // A null userInfo counts as failure even when errorCode is 0.
                    if (errorCode == 0 && userInfo != null) {
                        logger.debug("member login success. 500");
                        onLoginSuccess(userInfo);
                    } else {
                        logger.warn("errorCode={}, errorDesc={}", errorCode, errorDesc);
                        onLoginFailed(errorCode, errorDesc);
                    }
                }
            }, 2000);

            return super.onUserLogin(errorCode, userInfo, user, errorDesc);
        }

        @Override
        public boolean onUserSessionidLogin(final int errorCode, final String errorDesc,
                final XLUserInfo userInfo, Object user) {
            logUserInfo(userInfo);
            handler.post(new Runnable(){

                @Override
                public void run() {
                    if (errorCode == 0 && userInfo != null) {
                        logger.debug("member login success. 500");
                        // A session login both fetches full user info and starts the VIP load, so
                        // onAccountActivated and onLoginSuccess can both follow.
                        userUtil.getUserInfo(null, userListener, null);
                        onLoginSuccess(userInfo);
                    } else {
                        logger.warn("errorCode={}, errorDesc={}", errorCode, errorDesc);
                        onLoginFailed(errorCode, errorDesc);
                    }
                }
            });
            return super.onUserSessionidLogin(errorCode, errorDesc, userInfo, user);
        }

        @Override
        public boolean onUserLogout(int errorCode, XLUserInfo userInfo, Object user) {
            handler.post(new Runnable(){

                @Override
                public void run() {
                    notifyLogout();
                }
            });
            return super.onUserLogout(errorCode, userInfo, user);
        }

        // This and the callbacks below only defer to the superclass.
        @Override
        public boolean onUserVerifyCodeUpdated(int errorCode, String username, int verifyCodesize,
                byte[] verifyCode, Object user) {
            return super.onUserVerifyCodeUpdated(errorCode, username, verifyCodesize, verifyCode,
                    user);
        }

        @Override
        public boolean onHighSpeedCatched(int errorCode, XLUserInfo userInfo, 
                xl_hspeed_capacity highSpeed, Object user) {
            return super.onHighSpeedCatched(errorCode, userInfo, highSpeed, user);
        }

        @Override
        public boolean onLixianCatched(int errorCode, XLUserInfo userInfo, 
                xl_lixian_capacity lixian, Object user) {
            return super.onLixianCatched(errorCode, userInfo, lixian, user);
        }

        @Override
        public boolean onOAuthCatched(int errorCode, String serverid, XLOAuthInfo oauthInfo,
                Object user) {
            return super.onOAuthCatched(errorCode, serverid, oauthInfo, user);
        }

        @Override
        public boolean onOAuthListCatched(int errorCode, String username, String strAppid,
                String serverid, List<XLUserScope> scope, Object user) {
            return super.onOAuthListCatched(errorCode, username, strAppid, serverid, scope, user);
        }
        
    };

    private UserManager(Context context) {
        this.handler = new Handler();
        this.userUtil = XLUserUtil.getInstance();
        // The SDK is initialised and the listener attached before autoLoginIfNeeded, so an
        // automatic login's callbacks reach userListener.
        this.userUtil.Init(context, ConstantManager.secondCode, AppInfo.getVersionName(context),
                AppInfo.getDeviceId(context));

        username = LoginPreferenceManager.getAccount();
        // Null when the last save was without auto-login.
        password = LoginPreferenceManager.getPassword();
        activeUsername = username;
        listeners = new HashSet<UserListener>();
        userUtil.attachListener(userListener);

        recordManager = new RecordManager();

        autoLoginIfNeeded();
    }

    /**
     * A null password keeps the current one, so passing null logs in again with the saved
     * password.
     */
    public void login(String username, String password, boolean autoLogin) {
        logger.info("login.");

        currentUser = null;

        this.username = username;
        if (password != null) {
            this.password = password;
        }

        this.autoLogin = autoLogin;
        assert(this.username == null);
        assert(this.password == null);
        doLogin();
    }

    /**
     * Tears down in a fixed order: drop the user, tell the SDK, discard every pending post
     * (including a delayed login result), cancel the VIP task, then clear the password in memory
     * and preferences so auto-login will not fire again.
     */
    public void logout() {
        logger.info("logout.");

        if (loggingIn) {
            logger.debug("cancel login task.");
        } else {
            logger.warn("not login yet.");
        }

        if (currentUser != null) {
            currentUser = null;
        }

        userUtil.userLogout(userListener, null);

        handler.removeCallbacksAndMessages(null);
        if (loadAccountInfoTask != null) {
            loadAccountInfoTask.cancel(true);
            loadAccountInfoTask = null;
        }
        loggingIn = false;

        if (password != null) {
            logger.debug("clear password.");
            password = null;
            LoginPreferenceManager.clearPassword();
        }

        // Posted, so listeners run after this call returns and after the queue was emptied above.
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (UserListener listener : listeners) {
                    listener.onLogout();
                }
            }
        });

    }

    /**
     * A listener is held once; adding it again has no effect.
     */
    public void addListener(UserListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UserListener listener) {
        listeners.remove(listener);
    }

    public String getActiveUsername() {
        return activeUsername;
    }

    public UserPo getCurrentUser() {
        return currentUser;
    }

    /**
     * Needs both a current user and its userIsLogined() to be true.
     */
    public boolean isLogined() {
        return currentUser != null && currentUser.userIsLogined();
    }

    public boolean isLoggingIn() {
        return loggingIn;
    }

    /**
     * The SDK answers through userListener.onUserLogin; loggingIn is set right after the call, and
     * listeners get onLoginStarted on a later handler turn.
     */
    private void doLogin() {
        logger.debug("login. username={}", username);

        currentUser = null;

        userUtil.userLogin(username, false, password, "", null, null, null, null);
        loggingIn = true;

        handler.post(new Runnable(){

            @Override
            public void run() {
                for (UserListener listener : listeners) {
                    listener.onLoginStarted();
                }
            }
        });
    }

    /**
     * Runs from the SDK logout callback via handler.
     */
    final void notifyLogout() {
        if (currentUser != null) {
            currentUser = null;
        }

        for (UserListener listener : listeners) {
            listener.onLogout();
        }
    }

    /**
     * Sets currentUser and clears loggingIn before the VIP data arrives, but tells listeners
     * nothing; notification waits for LoadAccountInfoTask.
     */
    private void onLoginSuccess(XLUserInfo userInfo) {
        XLUserUtil.getInstance().setKeepAlive(true,0);
        currentUser = toUserPo(userInfo);
        loggingIn = false;

        activeUsername = username;
        
        // The task's onVipInfoLoaded either commits the user and sends onLoginSuccess, or calls
        // onLoginFailed(-1, null).
        loadAccountInfoTask = new LoadAccountInfoTask(this,currentUser);
        loadAccountInfoTask.execute();
        
    }

    private void onAccountLoaded(UserPo userPo) {
        currentUser = userPo;
        loggingIn = false;
        activeUsername = username;
        // Iterates a snapshot, so a listener may add or remove listeners during its callback; the
        // other loops walk the set directly.
        UserListener[] ls = listeners.toArray(new UserListener[0]);
        for (UserListener l : ls) {
            l.onAccountActivated(currentUser);
        }
    }

    /**
     * Returns null for null input, which leaves currentUser null after onAccountLoaded.
     */
    final UserPo toUserPo(XLUserInfo userInfo) {
        if (userInfo != null) {
            return new UserPo(userInfo);
        } else {
            return null;
        }
    }

    final void onLoginFailed(int errorCode, String errorDesc) {
        loggingIn = false;

        if (currentUser != null) {
            currentUser = null;
        }

        // wrong account or password: forget the saved password
        switch(errorCode) {
        case 2:
        case 3:
            password = null;
            LoginPreferenceManager.clearPassword();
            break;

        default:
            break;
        }

        for (UserListener listener : listeners) {
            listener.onLoginError(errorCode);
        }
    }

    /**
     * Called on the SDK's thread before posting; details go out only at trace level.
     */
    public void logUserInfo(XLUserInfo userInfo) {
        if (userInfo == null) {
            logger.info("userInfo is null");
        } else {
            logger.trace("userid={} userNewNo={} nickname={} username={}",
                    userInfo.getStringValue(XLUserInfo.USERINFOKEY.UserID),
                    userInfo.getStringValue(XLUserInfo.USERINFOKEY.UserNewNo),
                    userInfo.getStringValue(XLUserInfo.USERINFOKEY.NickName),
                    userInfo.getStringValue(XLUserInfo.USERINFOKEY.UserName));
        }
    }

    /**
     * Same credential test that autoLoginIfNeeded applies.
     */
    public boolean hasSavedCredentials() {
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }

    /**
     * Starts doLogin only with a network, a saved username and password, and no session active or
     * in progress, so repeat calls during a login do nothing.
     */
    public void autoLoginIfNeeded() {
        if (NetworkUtils.isNetworkAvailable() && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)
                && !isLogined() && !isLoggingIn()) {
            doLogin();
        }
    }
    
    /**
     * Unknown codes fall to the generic server-error text; this includes the -1 used for VIP load
     * failures.
     */
    public String getErrorMessage(int e) {
        String reason = "";
        switch(e) {
        case 0:
            reason = "登录成功";
            break;
        case 1:
            reason = "SessionID 非法";
            break;
        case 2:
            reason = "帐号不存在，请重新输入";
            break;
        case 3:
            reason = "密码错误，请重新输入";
            break;
        case 4:
            reason = "Sessionid不存在kickout";
            break;
        case 5:
            reason = "Sessionid超时timeout";
            break;
        case 6:
            reason = "由于你的账号异常，请联系客服反馈问题";
            break;
        case 7:
            reason = "由于你的账号异常，帐号已被锁定，请联系客服反馈问题";
            break;
        case 8:
            reason = "系统内部升级中,请稍后重试";
            break;
        case 9:
            reason = "RSA密钥过期";
            break;
        default:
            reason = "服务器异常 ";
            break;
        }
        return reason;
    }

    /**
     * A login reports onLoginStarted and then either onLoginError or onLoginSuccess;
     * onAccountActivated follows a user-info fetch.
     */
    public abstract interface UserListener
    {
      public abstract void onLoginStarted();

      public abstract void onLoginError(int errorCode);

      public abstract void onLoginSuccess(UserPo user);

      public abstract void onAccountActivated(UserPo user);

      public abstract void onLogout();
    }

    public abstract interface UserListenerForOffline
      extends UserListener
    {
    }

    /**
     * Loads VIP info for a just-logged-in user off the main thread, then completes or fails the
     * login on the main thread. It holds the manager through an explicit field.
     */
    static class LoadAccountInfoTask extends AsyncTask<Void,Void,VipInfo> {
        final UserManager userManager;

        private UserPo userPo;

        LoadAccountInfoTask(UserManager userManager, UserPo userPo) {
            this.userManager = userManager;
            this.userPo = userPo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected VipInfo doInBackground(Void... params) {
            return loadVipInfo(params);
        }

        /**
         * Checks the cache first; on a miss it makes a blocking request through
         * LoadAccountInfoDTask and caches only a non-null result. A null userPo yields null, which
         * fails the login.
         */
        protected VipInfo loadVipInfo(Void... params) {
            VipInfo vipInfo = null;
            if (userPo != null) {
                vipInfo = UserRightsManager.getInstance().getCachedVipInfo(userPo);
                if (vipInfo == null) {
                    LoadAccountInfoDTask dtask = new LoadAccountInfoDTask(userPo);
                    dtask.request();
                    vipInfo = dtask.parseVipInfo();
                    if (vipInfo != null)
                        UserRightsManager.getInstance().cacheVipInfo(userPo, vipInfo);
                }
            }
            return vipInfo;
        }

        @Override
        protected void onPostExecute(VipInfo result) {
            onVipInfoLoaded(result);
        }

        protected void onVipInfoLoaded(VipInfo rightsInfo) {
            // A cancelled task, a null result or an rtn other than 0 all end in onLoginFailed(-1,
            // null).
            if (!isCancelled() && rightsInfo != null) {
                if (rightsInfo.rtn == 0) {
                    userManager.loggingIn = false;
                    userManager.currentUser = userPo;
                    userManager.activeUsername = userManager.username;
                    rightsInfo.fillUser(userManager.currentUser);
                    // Credentials are persisted only here, after the server returns VIP info;
                    // saveLogin keeps the password only when autoLogin is true.
                    LoginPreferenceManager.saveLogin(userManager.username, userManager.password,
                            userManager.autoLogin);
                    XLStat.setUserId(HaBoStatisticalReport.getInstance().getHandle(), userManager.currentUser.userID);
                    userManager.recordManager.startSync();
                    // 通知页面登录成功
                    for (UserListener listener : userManager.listeners) {
                        listener.onLoginSuccess(userManager.currentUser);
                    }
                } else {
                    userManager.onLoginFailed(-1, null);
                }
            } else {
                userManager.onLoginFailed(-1, null);
            }

        }

    }
}
