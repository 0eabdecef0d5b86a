/*
 * Keeps the cloud-play SDK (XLYunboUtil) set up only while a user is logged in, and starts one
 * PlayInfoLoader for each play-address request. getOrCreate builds the shared instance. If a user
 * is already logged in, it sets up the SDK at once. It then registers with UserManager so that a
 * later login sets the SDK up and a logout tears it down. requestPlayUrl numbers each request with
 * a running counter, which the loader sends as its file index.
 */
package com.alnolia.pad.business.offline;

import android.content.Context;

import com.alnolia.pad.KankanPadApplication;
import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.business.user.data.VipInfo;
import com.alnolia.pad.business.user.account.UserManager;
import com.alnolia.pad.business.user.account.VipInfoCache;
import com.alnolia.pad.support.network.AppInfo;
import com.cyvolio.common.lixian.XLLixianTask;
import com.cyvolio.common.yunbo.XLYB_INITDATA;
import com.cyvolio.common.yunbo.XLYunboUtil;

/**
 * 管理云播 SDK 的初始化，并发起播放地址请求
 */
public class DownloadManager implements UserManager.DefaultUserListener {

    /**
     * Shared instance. It stays null until getOrCreate runs, so getInstance returns null before
     * that.
     */
    private static DownloadManager instance;
    private XLYunboUtil yunboUtil;
    private Context context;
    private boolean initialized;
    private UserManager userManager;
    /**
     * Running request number. It is incremented before use, so the first request gets 1, the next
     * 2, and so on.
     */
    private int requestCounter;

    /**
     * Builds the instance only on the first call; the context passed on any later call is not
     * used.
     */
    public static DownloadManager getOrCreate(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    private DownloadManager(Context context) {
        this.context = context;
        this.requestCounter = 0;

        userManager = UserManager.getInstance();
        // Handles a user who is already logged in when the manager is built; otherwise setup waits
        // for onLoggedIn.
        if (userManager.isLoggedIn()) {
            initYunbo();
        }

        userManager.addListener(this);
    }

    public void requestPlayUrl(int clientType, XLLixianTask task, String btHash,
            PlayInfoLoader.PlayInfoCallback callback) {

        requestCounter++;

        PlayInfoLoader loader = new PlayInfoLoader(requestCounter, clientType);
        // setCallback returns the same loader, so the callback is in place before startFetch,
        // whose results arrive only through it.
        loader.setCallback(callback).startFetch(task, btHash);
    }

    private void initYunbo() {
        // Guards against a second setup. initialized holds init's return value, so a failed init
        // is tried again on the next login.
        if (initialized)
            return;

        UserPo user = userManager.getUser();
        yunboUtil = XLYunboUtil.getInstance();
        initialized = yunboUtil.init(context, buildInitData(user));
    }

    private void uninitYunbo() {
        // Clears the flag first, so the next login sets the SDK up again even if yunboUtil was
        // never created.
        initialized = false;
        if (yunboUtil != null) {
            yunboUtil.uninit();
        }
    }

    /**
     * Fills the SDK's start-up data from the logged-in user. userIsLogin is always true because
     * this runs only from initYunbo. The version number becomes a string by concatenation. The VIP
     * level keeps its default when VipInfoCache has no entry for the user.
     */
    private XLYB_INITDATA buildInitData(UserPo user) {
        XLYB_INITDATA initdata = new XLYB_INITDATA();
        initdata.userId = user.userID;
        initdata.userSessionId = user.sessionID;
        initdata.userIsLogin = true;
        initdata.productName = AppInfo.getProductName(KankanPadApplication.appContext);
        initdata.productVer = AppInfo.getVersion(KankanPadApplication.appContext) + "";
        initdata.platform = 0;

        VipInfo vipInfo = VipInfoCache.getInstance().getVipInfo(user);
        if (vipInfo != null) {
            initdata.userVipLevel = vipInfo.data.xlVipLevel;
        }

        return initdata;
    }

    @Override
    public void onLoginStart() {
    }

    @Override
    public void onLoggedIn(UserPo userPo) {
        initYunbo();
    }

    @Override
    public void onLoginError(int errCode) {
    }

    @Override
    public void onLogout() {
        uninitYunbo();
    }

    @Override
    public void onUserUpdated(UserPo user) {
    }

}
