/*
 * Keeps a single account session on top of the XLUserUtil SDK and tells registered
 * UserStateListeners about each change. init must run first, because getInstance only returns what
 * init built. doLogin passes the credentials to the SDK, and its callbacks post their results to
 * handler. On success handleLoginSuccess starts a LoginTask, which loads VIP data from
 * VipInfoCache or a UserInfoRequest. When that data reports success, the task fills the user,
 * saves the credentials and fires onLoggedIn; every failure path goes through handleLoginFailure.
 * The fields user, loggingIn, username and password are shared by all these paths and are changed
 * on the handler thread or in the task's onPostExecute.
 */
package com.alnolia.pad.business.user.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.alnolia.logging.Logger;
import com.alnolia.pad.business.record.RecordPresenter;
import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.business.user.data.VipInfo;
import com.alnolia.pad.support.config.ChannelConstants;
import com.alnolia.pad.support.network.AppInfo;
import com.alnolia.pad.support.network.NetworkUtils;
import com.alnolia.pad.support.stats.ClientHolder;
import com.cyvolio.stat.ProductStatReporter;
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

/**
 * 账号管理
 */
public class UserManager {

    private static final Logger LOG = Logger.getLogger(UserManager.class);

    /**
     * Callbacks are invoked from Runnables posted to handler or from LoginTask's onPostExecute,
     * not from inside the SDK callbacks themselves.
     */
    public interface UserStateListener {

        /**
         * Called when login start.
         */
        void onLoginStart();

        /**
         * Called when login success.
         *
         * @param user user
         */
        void onLoggedIn(UserPo user);

        /**
         * Called when user logout.
         */
        void onLogout();

        /**
         * Called when login error.
         *
         * @param code error code
         */
        void onLoginError(int code);

        /**
         * Called when user info changed.
         *
         * @param user user
         */
        void onUserUpdated(UserPo user);
    }

    /**
     * Stays null until init is called, and each later init call replaces it.
     */
    private static UserManager instance = null;

    /**
     * This is null while logged out, after a failure and at the start of each login attempt. It is
     * set by handleLoginSuccess, notifyUserLoaded and LoginTask.
     */
    private UserPo user;

    /**
     * Created in the constructor without a looper argument, so it uses the looper of the thread
     * that calls init. logout drops everything still queued on it.
     */
    private final Handler handler;
    /**
     * Each SDK callback logs the user info, posts the real work to handler and then returns the
     * superclass result unchanged.
     */
    private final XLOnUserListener listener = new XLOnUserListener() {
        @Override
        public boolean onUserActivated(final int errorCode, final XLUserInfo userInfo, Object obj,
                                       final String msg) {
            logUserInfo(userInfo);
            handler.post(new Runnable() {
                public void run() {
                    if (errorCode == 0) {
                        LOG.debug("member activated success.");
                        // 帐号激活成功，获取用户信息
                        userUtil.getUserInfo(null, listener, null);
                    } else {
                        LOG.warn("onUserActivated errorCode={} errorDesc={}", errorCode, msg);
                        handleLoginFailure(errorCode, msg);
                    }
                }
            });
            return super.onUserActivated(errorCode, userInfo, obj, msg);
        }

        @Override
        public boolean onUserInfoCatched(final int errorCode, List<XLUserInfo.USERINFOKEY> keys,
                                         final XLUserInfo userInfo, Object obj) {
            logUserInfo(userInfo);
            handler.post(new Runnable() {
                public void run() {
                    if (errorCode == 0) {
                        LOG.debug("onUserInfoCached success.");
                        // Success here only refreshes the user through notifyUserLoaded, which
                        // fires onUserUpdated and not onLoggedIn.
                        UserPo userPo = toUserPo(userInfo);
                        notifyUserLoaded(userPo);
                    } else {
                        LOG.warn("onUserInfoCached errorCode={}", errorCode);
                        handleLoginFailure(errorCode, "");
                    }
                }
            });
            return super.onUserInfoCatched(errorCode, keys, userInfo, obj);
        }

        @Override
        public boolean onUserLogin(final int errorCode, final XLUserInfo userInfo, Object obj,
                                   final String msg) {
            logUserInfo(userInfo);

            // The login result is handled 2000 ms later. A logout inside that window removes the
            // pending Runnable, so its result is never applied.
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Code 0 with a null userInfo still takes the failure branch, so listeners
                    // receive onLoginError(0).
                    if (errorCode == 0 && userInfo != null) {
                        LOG.debug("member login success. 500");
                        handleLoginSuccess(userInfo);
                    } else {
                        LOG.warn("errorCode={}, errorDesc={}", errorCode, msg);
                        handleLoginFailure(errorCode, msg);
                    }
                }
            }, 2000);
            return super.onUserLogin(errorCode, userInfo, obj, msg);
        }

        @Override
        public boolean onUserSessionidLogin(final int errorCode, final String errorString,
                                            final XLUserInfo userInfo, Object obj) {
            logUserInfo(userInfo);
            handler.post(new Runnable() {
                public void run() {
                    if (errorCode == 0 && userInfo != null) {
                        LOG.debug("member login success. 500");
                        // User info is requested before the VIP load starts, so onUserInfoCatched
                        // may later replace user separately from LoginTask.
                        userUtil.getUserInfo(null, listener, null);
                        handleLoginSuccess(userInfo);
                    } else {
                        LOG.warn("errorCode={}, errorDesc={}", errorCode, errorString);
                        handleLoginFailure(errorCode, errorString);
                    }
                }
            });
            return super.onUserSessionidLogin(errorCode, errorString, userInfo, obj);
        }

        @Override
        public boolean onUserLogout(int errorCode, XLUserInfo userInfo, Object obj) {
            handler.post(new Runnable() {
                public void run() {
                    // If the SDK reports the logout that logout() asked for, listeners get
                    // onLogout from both paths.
                    notifyLogout();
                }
            });
            return super.onUserLogout(errorCode, userInfo, obj);
        }

        @Override
        public boolean onUserVerifyCodeUpdated(int errorCode, String url, int codeType, byte[] codeData, Object obj) {
            // This callback and the ones below only defer to the superclass; verify codes, speed,
            // offline and OAuth results are not acted on here.
            return super.onUserVerifyCodeUpdated(errorCode, url, codeType, codeData, obj);
        }

        @Override
        public boolean onHighSpeedCatched(int errorCode, XLUserInfo userInfo, xl_hspeed_capacity vipInfo, Object obj) {
            return super.onHighSpeedCatched(errorCode, userInfo, vipInfo, obj);
        }

        @Override
        public boolean onLixianCatched(int errorCode, XLUserInfo userInfo, xl_lixian_capacity lixianInfo, Object obj) {
            return super.onLixianCatched(errorCode, userInfo, lixianInfo, obj);
        }

        @Override
        public boolean onOAuthCatched(int errorCode, String appKey, XLOAuthInfo authInfo, Object obj) {
            return super.onOAuthCatched(errorCode, appKey, authInfo, obj);
        }

        @Override
        public boolean onOAuthListCatched(int errorCode, String userId, String nickname, String portrait, List<XLUserScope> scopeList, Object obj) {
            return super.onOAuthListCatched(errorCode, userId, nickname, portrait, scopeList, obj);
        }
    };
    /**
     * This is the SDK singleton, initialised once in the constructor.
     */
    private final XLUserUtil userUtil;
    /**
     * Decides whether saveCredentials keeps the password after a successful VIP load.
     */
    public boolean autoLogin;
    private final int loginType = 0;
    /**
     * True from doLogin until a success, a failure or a logout. autoLoginIfNeeded checks it so a
     * second login is not started.
     */
    private boolean loggingIn;
    /**
     * A HashSet, so duplicates are ignored and notification order is not defined.
     */
    private Set<UserStateListener> listeners;
    private RecordPresenter recordManager;
    /**
     * These hold the credentials for the current or next attempt. They are loaded from
     * UserSettings at startup, and either one may be null.
     */
    private String username;
    private String password;
    /**
     * Set to username at each successful login, and starts as the stored account.
     */
    private String currentUsername;
    /**
     * The VIP load still in flight, cancelled by logout.
     */
    private LoginTask loginTask;

    /**
     * The SDK must be initialised and the listener attached before autoLoginIfNeeded, because
     * doLogin calls userLogin and the results arrive through that listener.
     */
    private UserManager(Context context) {
        autoLogin = true;
        handler = new Handler();
        userUtil = XLUserUtil.getInstance();
        userUtil.Init(context, ChannelConstants.channelLimit, AppInfo.getVersionName(context),
                AppInfo.getDeviceId(context));
        username = UserSettings.getAccount();
        password = UserSettings.getPassword();
        currentUsername = username;
        listeners = new HashSet<UserStateListener>();
        userUtil.attachListener(listener);
        recordManager = new RecordPresenter();
        autoLoginIfNeeded();
    }

    public static void init(Context context) {
        instance = new UserManager(context);
    }

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * Attempt to login with username and password.
     */
    public void login(String username, String pwd, boolean autoLogin) {
        // The old user is dropped and the new username stored before doLogin, which uses both
        // fields.
        LOG.info("login.");
        user = null;
        this.username = username;
        // A null pwd keeps the password already held, so a stored password can be reused.
        if (pwd != null) {
            password = pwd;
        }
        this.autoLogin = autoLogin;
        assert this.username == null;
        assert this.password == null;
        doLogin();
    }

    /**
     * Attempt to logout. This will cancel login task if it is not finished yet, also
     * clear cached password in memory and preferences.
     */
    public void logout() {
        LOG.info("logout.");
        if (this.loggingIn) {
            LOG.debug("cancel login task.");
        } else {
            LOG.warn("not login yet.");
        }
        if (user != null) {
            user = null;
        }
        // The SDK logout is requested before local state is cleared.
        userUtil.userLogout(listener, null);

        /**
         * cancel login task
         */
        handler.removeCallbacksAndMessages(null);
        // The line above removed every pending Runnable, including a delayed login result.
        // cancel(false) does not interrupt a running request; the task's result handling checks
        // isCancelled.
        if (loginTask != null) {
            loginTask.cancel(false);
            loginTask = null;
        }
        this.loggingIn = false;

        // Only the password is wiped, so getCurrentUsername still returns the account.
        // autoLoginIfNeeded will not fire again until a new password is supplied.
        if (password != null) {
            LOG.debug("clear password.");
            password = null;
            UserSettings.clearPassword();
        }
        // onLogout is posted after the queue was cleared, so that clearing cannot remove it.
        handler.post(new Runnable() {
            public void run() {
                for (UserStateListener listener : listeners) {
                    listener.onLogout();
                }
            }
        });
    }

    public void addListener(UserStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Listeners must not be added or removed from inside onLoginStart, onLogout, onLoginError or
     * onLoggedIn, because those loops iterate the live set; only onUserUpdated iterates a copy.
     */
    public void removeListener(UserStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return 返回本地存储上一次登录成功的账号
     */
    public String getCurrentUsername() {
        return currentUsername;
    }

    public UserPo getUser() {
        return user;
    }

    public boolean isLoggedIn() {
        // Both a UserPo and its own userIsLogined flag are required. A UserPo that is set but not
        // flagged counts as logged out.
        return user != null && user.userIsLogined();
    }

    public boolean isLoggingIn() {
        return loggingIn;
    }

    private void doLogin() {
        // The stored username and password go to the SDK, and the result comes back through
        // listener.
        LOG.debug("login. username={}", username);
        user = null;
        userUtil.userLogin(username, false, password, "", null, null, null, null);
        // Set only after userLogin returns. onLoginStart is posted, so listeners hear of the start
        // after the current call finishes.
        this.loggingIn = true;
        handler.post(new Runnable() {
            public void run() {
                for (UserStateListener listener : listeners) {
                    listener.onLoginStart();
                }
            }
        });
    }

    private void notifyLogout() {
        // Runs on the handler thread in response to the SDK's logout callback.
        if (user != null) {
            user = null;
        }
        for (UserStateListener listener : listeners) {
            listener.onLogout();
        }
    }

    private void handleLoginSuccess(XLUserInfo userInfo) {
        // user is set before the VIP data arrives, so getUser is non-null while onLoggedIn is
        // still pending.
        XLUserUtil.getInstance().setKeepAlive(true, 0);
        // Make a user object in memory.
        user = toUserPo(userInfo);

        // Reset state.
        loggingIn = false;
        currentUsername = username;
        // AsyncTask in background which takes some times to load vip info and
        // set property of user after that completed.

        loginTask = new LoginTask(user);
        // execute runs doInBackground on a background thread and onPostExecute on the main thread.
        loginTask.execute();
    }

    private void notifyUserLoaded(UserPo userPo) {
        this.user = userPo;
        this.loggingIn = false;
        this.currentUsername = username;

        // The loop iterates a copy, so a listener may add or remove listeners during
        // onUserUpdated.
        UserStateListener[] array = listeners.toArray(new UserStateListener[0]);
        for (UserStateListener listener : array) {
            listener.onUserUpdated(this.user);
        }
    }

    private UserPo toUserPo(XLUserInfo userInfo) {
        // A null userInfo gives a null user instead of an empty UserPo.
        return userInfo != null ? new UserPo(userInfo) : null;
    }

    private void handleLoginFailure(int errorCode, String errorDesc) {
        // Every failure, whether from the SDK or code -1 from LoginTask, ends the attempt and
        // drops the user.
        loggingIn = false;
        if (user != null) {
            user = null;
        }
        switch (errorCode) {
            // For codes 2 and 3 the saved password is wiped. Example: after code 3,
            // hasSavedCredentials returns false and autoLoginIfNeeded stops retrying. Other codes
            // keep the password.
            case 2: // 帐号不存在
            case 3: // 密码错误
                password = null;
                UserSettings.clearPassword();
                break;
            default:
                break;
        }
        for (UserStateListener listener : listeners) {
            listener.onLoginError(errorCode);
        }
    }

    public void logUserInfo(XLUserInfo userInfo) {
        // A null userInfo is only logged, because several SDK callbacks pass it straight through.
        if (userInfo == null) {
            LOG.info("userInfo is null");
            return;
        }
        String useid = userInfo.getStringValue(XLUserInfo.USERINFOKEY.UserID);
        String userNewNo = userInfo.getStringValue(XLUserInfo.USERINFOKEY.UserNewNo);
        String nickName = userInfo.getStringValue(XLUserInfo.USERINFOKEY.NickName);
        String userName = userInfo.getStringValue(XLUserInfo.USERINFOKEY.UserName);
        LOG.trace("userid={} userNewNo={} nickname={} username={}", useid, userNewNo, nickName, userName);
    }

    public boolean hasSavedCredentials() {
        // Both values must be non-null and non-empty.
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }

    public void autoLoginIfNeeded() {
        // All five checks must pass. Example: with a stored username and password, a working
        // network and no user or login in progress, doLogin runs.
        if (NetworkUtils.isNetworkAvailable() && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)
                && !isLoggedIn() && !isLoggingIn()) {
            doLogin();
        }
    }

    public String getErrorMessage(int errorCode) {
        String errMsg;
        // Codes 0 to 9 each have their own text. Anything else, including the -1 used by
        // LoginTask, gets the generic server-error text.
        switch (errorCode) {
            case 0:
                errMsg = "登录成功";
                break;
            case 1:
                errMsg = "SessionID 非法";
                break;
            case 2:
                errMsg = "帐号不存在，请重新输入";
                break;
            case 3:
                errMsg = "密码错误，请重新输入";
                break;
            case 4:
                errMsg = "Sessionid不存在kickout";
                break;
            case 5:
                errMsg = "Sessionid超时timeout";
                break;
            case 6:
                errMsg = "由于你的账号异常，请联系客服反馈问题";
                break;
            case 7:
                errMsg = "由于你的账号异常，帐号已被锁定，请联系客服反馈问题";
                break;
            case 8:
                errMsg = "系统内部升级中,请稍后重试";
                break;
            case 9:
                errMsg = "RSA密钥过期";
                break;
            default:
                errMsg = "服务器异常 ";
                break;
        }
        return errMsg;
    }

    private class LoginTask extends AsyncTask<Void, Void, VipInfo> {
        /**
         * This is the UserPo captured when the task was created. It is written back to the outer
         * user on success, replacing whatever was set meanwhile.
         */
        private UserPo user;

        LoginTask(UserPo userPo) {
            user = userPo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected VipInfo doInBackground(Void... params) {
            // The blocking network request happens here, off the main thread.
            return loadVipInfo(params);
        }

        @Override
        protected void onPostExecute(VipInfo vipInfo) {
            onVipInfoLoaded(vipInfo);
        }

        protected VipInfo loadVipInfo(Void... params) {
            VipInfo vipInfo = null;
            if (user != null) {
                VipInfoCache instance = VipInfoCache.getInstance();
                // A cached entry skips the network entirely.
                vipInfo = instance.getVipInfo(user);
                if (vipInfo == null) {
                    UserInfoRequest userInfoRequest = new UserInfoRequest(user);
                    userInfoRequest.doRequest();
                    vipInfo = userInfoRequest.buildGson();
                    // Only non-null results are cached, so a fetch that yields nothing is tried
                    // again on the next login.
                    if (vipInfo != null) {
                        VipInfoCache.getInstance().putVipInfo(user, vipInfo);
                    }
                }
            }
            return vipInfo;
        }

        protected void onVipInfoLoaded(VipInfo vipInfo) {
            // A cancelled task or missing data is reported to listeners as error -1.
            if (isCancelled() || vipInfo == null) {
                handleLoginFailure(-1, null);
                return;
            }

            // An rtn of 0 is the only success. The user is restored and filled with VIP data,
            // credentials are saved, the stats id is set, records are synced, and onLoggedIn fires
            // last.
            if (vipInfo.rtn == 0) {// 成功
                loggingIn = false;
                UserManager.this.user = user;
                currentUsername = username;
                vipInfo.fillUser(user);
                // The password is persisted only when autoLogin is true; otherwise the stored
                // password is cleared.
                UserSettings.saveCredentials(username, password, autoLogin);

                ProductStatReporter.setUserId(ClientHolder.getInstance().get(), user.userID);
                recordManager.syncRecords();
                for (UserStateListener listener : listeners) {
                    listener.onLoggedIn(user);
                }
            } else {// 请求失败
                // Any nonzero rtn is reported as error -1, the same code used for missing data.
                handleLoginFailure(-1, null);
            }
        }
    }

    /**
     * Sub-interface of {@link UserStateListener} without additional methods.
     */
    public interface DefaultUserListener extends UserStateListener {
    }
}
