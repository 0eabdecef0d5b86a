/*
 * Fetches a channel's category data, with its filter and order options, and publishes it for the
 * list requests. onStart picks the vip or general list endpoint and, for vip, adds the logged-in
 * user's identity parameters. onFinish parses the reply, converting a vip reply with
 * ShortVideoUtil, then stores the result in ChannelDataManager and posts it on the default
 * EventBus. The handler gets message 2 on start, 0 on success and 1 when parsing yields nothing.
 */
package com.alnolia.pad.business.channel.task;

import android.content.Context;
import android.os.Handler;

import com.alnolia.pad.business.channel.po.CategoryPo;
import com.alnolia.pad.business.channel.po.FilterPo;
import com.alnolia.pad.business.channel.po.VipCategoryPo;
import com.alnolia.pad.business.channel.shortvideo.ShortVideoUtil;
import com.alnolia.pad.business.channel.util.ChannelDataManager;
import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.business.user.manager.UserManager;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.support.manager.ConstantManager;
import com.alnolia.pad.support.network.AppInfo;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * 频道列表
 */
public class ChannelDTask extends DataTask implements DataTask.DataTaskListener {

    private Context context;

    private Handler handler;

    private String channelType;

    public ChannelDTask(Context context, Handler handler, String channelType) {
        this.context = context;
        this.handler = handler;
        this.channelType = channelType;
        setListener(this);

    }

    @Override
    public void onStart(DataTask task) {
        // Message 2 signals the start before the URL is built.
        handler.obtainMessage(2).sendToTarget();
        String url;
        String nativeVer = android.os.Build.VERSION.RELEASE;
        String realVer = AppInfo.getVersionName(context);

        if ("vip".equals(channelType)) {
        	url = "http://busi.vip.alnolia.com/mobile/getCategoryList?onlyjson=1";
        } else {
            // 带平台type及版本号的接口地址
            url = String
                    .format(Locale.US,
                            "http://list.pad.alnolia.com/common_mobile_list/act,0/type,%s/os,%s/osver,%s/productver,%s/",
                            channelType, "apad", nativeVer, realVer);
        }
        setUrl(url);

        // The user parameters are added only for vip and only when someone is logged in; otherwise
        // the vip request goes out without them.
        if ("vip".equals(channelType) && UserManager.getInstance() != null) {
            UserPo user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
            	addParam("userid", String.valueOf(user.userID));
            	addParam("sessionid", user.sessionID);
            	addParam("clientoperationid", String.valueOf(ConstantManager.secondCode));
            	addParam("jumpkey", user.jumpKey);
            }
        }
    }

    @Override
    public void onFinish(int state, String msg, DataTask task) {
        // Returns before parsing so that a cancelled request neither stores nor posts a category.
        if (isCancelled()) {
            return;
        }
        CategoryPo po = null;
        if ("vip".equals(channelType)) {
            VipCategoryPo vipPo = parseResponse(VipCategoryPo.class);
            if (vipPo != null) {
                po = ShortVideoUtil.convertCategory(vipPo);
            }
        } else {
            po = task.parseResponse(CategoryPo.class);
        }
        
        if (po != null) {
            // For the movie channel, the default of the status filter moves from its first value
            // to its second, so the list starts on that value.
            if("movie".equals(channelType) && po.data.filters != null){
                for(int i=0; i<po.data.filters.length; i++){
                    FilterPo filter = po.data.filters[i];
                    if("status".equals(filter.name)){
                        filter.values[0].defaults = false;
                        filter.values[1].defaults = true;
                    }
                }
            }

            // Stored before posting so that subscribers and ChannelContentDTask instances created
            // afterwards read this category.
            ChannelDataManager.getInstance().setCategory(po);
            EventBus.getDefault().post(po);
            handler.obtainMessage(0).sendToTarget();
        } else {
            handler.obtainMessage(1).sendToTarget();
        }

    }

}
