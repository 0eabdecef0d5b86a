package com.alnolia.pad.business.user.manager;

import android.os.AsyncTask;

import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.business.user.data.VipInfo;
import com.alnolia.pad.support.statistic.HaBoStatisticalReport;
import com.cyvolio.XLStat.XLStat;

class UserManager$LoadAccountInfoTask extends AsyncTask<Void,Void,VipInfo> {
    final UserManager userManager;

    private UserPo userPo;

    UserManager$LoadAccountInfoTask(UserManager userManager, UserPo userPo) {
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
        if (!isCancelled() && rightsInfo != null) {
            if (rightsInfo.rtn == 0) {
                userManager.loggingIn = false;
                userManager.currentUser = userPo;
                userManager.activeUsername = userManager.username;
                rightsInfo.fillUser(userManager.currentUser);
                LoginPreferenceManager.saveLogin(userManager.username, userManager.password,
                        userManager.autoLogin);
                XLStat.setUserId(HaBoStatisticalReport.getInstance().getHandle(), userManager.currentUser.userID);
                userManager.recordManager.startSync();
                // 通知页面登录成功
                for (UserManager$UserListener listener : userManager.listeners) {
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
