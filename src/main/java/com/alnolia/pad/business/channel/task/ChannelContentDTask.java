/*
 * Builds the paged request URL for one channel's movie list and hands the parsed page to a
 * fragment. The constructor reads the category that ChannelDataManager holds, and setFilterIndexes
 * and setPageIndex prepare the request. onStart then assembles the URL from the shared base URL,
 * the channel type, the order value and the filter values before the framework fetches it.
 * onFinish parses the reply, turning a vip reply into a MovieListPo first. The handler gets
 * message 2 on start, 0 for a non-empty page and 1 otherwise.
 */
package com.alnolia.pad.business.channel.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alnolia.pad.business.channel.ChannelContentFragment;
import com.alnolia.pad.business.channel.po.CategoryPo;
import com.alnolia.pad.business.channel.po.FilterPo;
import com.alnolia.pad.business.channel.po.MovieListPo;
import com.alnolia.pad.business.channel.po.VipMovieListPo;
import com.alnolia.pad.business.channel.shortvideo.ShortVideoUtil;
import com.alnolia.pad.business.channel.util.ChannelConstant;
import com.alnolia.pad.business.channel.util.ChannelDataManager;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.support.network.AppInfo;
import com.alnolia.pad.support.widget.RequestBuilder;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ChannelContentDTask extends DataTask implements
        DataTask.DataTaskListener {

    private Context context;

    private Handler handler;

    private CategoryPo category;

    private String channelType;

    /**
     * One chosen value index per category filter, applied by position in onStart, so it must be
     * set before the task starts when the category has filters.
     */
    private int[] filterIndexes;

    /**
     * Held weakly so a pending request does not keep a closed fragment alive; if the fragment is
     * gone, the result only reaches the handler.
     */
    private WeakReference<ChannelContentFragment> fragmentRef;

    /**
     * The last requested page. onStart increments it before use, so setPageIndex(0) asks for page
     * 1 and each later start asks for the next page.
     */
    private int pageIndex;

    private int pageSize = 30;

    public DataTask setFilterIndexes(int[] filterIndexes) {
        this.filterIndexes = filterIndexes;
        return this;
    }

    /**
     * The category is read only once here, so a category that ChannelDTask stores later is not
     * seen by this instance.
     */
    public ChannelContentDTask(Context context, Handler handler,
            ChannelContentFragment fragment) {
        this.context = context;
        this.handler = handler;
        this.fragmentRef = new WeakReference<ChannelContentFragment>(fragment);
        this.category = ChannelDataManager.getInstance().getCategory();
        setListener(this);
    }

    @Override
    public void onStart(DataTask task) {
        // Message 2 lets the handler show a loading state before the request runs.
        handler.obtainMessage(2).sendToTarget();
        String url = null;
        String baseUrl = ChannelDataManager.getInstance().getBaseUrl();
        boolean isBaseEmpty = TextUtils.isEmpty(baseUrl);
        channelType = ChannelDataManager.getInstance().getChannelType();
        String nativeVer = android.os.Build.VERSION.RELEASE;
        String realVer = AppInfo.getVersionName(context);
        if (isBaseEmpty) {
            if ("vip".equals(channelType)) {
                url = "http://busi.vip.alnolia.com/mobile/getMovieInfoList?respType=json&s=250x350";
            } else {
                url = String
                        .format(Locale.US,
                                "http://list.pad.alnolia.com/common_mobile_list/act,1/type,%s/os,%s/osver,%s/productver,%s/",
                                channelType, "apad", nativeVer, realVer);
            }

        } else {

            // A base URL given elsewhere only gets the platform and version segments, with a slash
            // added when it is missing: "a/b" becomes
            // "a/b/os,apad/osver,<release>/productver,<version>/".
            url = baseUrl + (baseUrl.endsWith("/") ? "" : "/") + "os," + "apad"
                    + "/osver," + nativeVer + "/productver," + realVer + "/"; // 在原有连接的基础上加上平台type及版本号
        }

        // Special channels such as "mtv" fetch 30 items a page, and all others fetch 42.
        if (ChannelConstant.isSpecialChannel(channelType)) {
            pageSize = 30;
        } else {
            pageSize = 42;
        }

        // Copies the chosen indexes into the filters so that getValue returns each filter's
        // selected value when the parameters are added below.
        if (category != null && category.data != null
                && category.data.filters != null) {
            for (int i = 0; i < category.data.filters.length; i++) {
                category.data.filters[i].setCurrentIndex(filterIndexes[i]);
            }
        }

        if ("vip".equals(channelType)) {
            RequestBuilder request = new RequestBuilder(url, 0);

            // In the vip request the filters are sent only when the category also has an order.
            if (category != null && category.data != null
                    && category.data.orders != null) {
                request.appendParam(category.data.orders.name,
                        category.data.orders.getValue().value);
                if (category != null && category.data != null
                        && category.data.filters != null) {
                    for (FilterPo filter : category.data.filters) {
                        if (filter.name.equals("genre")) {
                            // genre与category等价
                            request.appendParam("category", filter.getValue().value);
                        } else {
                            request.appendParam(filter.name, filter.getValue().value);
                        }

                    }
                }
            }

            // 页码pageNo,每页条数pagesize
            request.appendParam("pageNo", ++pageIndex);
            request.appendParam("pagesize", pageSize);
            setUrl(request.toString());
        } else {
            RequestBuilder request = new RequestBuilder(url, 1);

            if (category != null && category.data != null
                    && category.data.orders != null) {
                request.appendParam(category.data.orders.name,
                        category.data.orders.getValue().value);
            }
            // baseUrl不为空时不再添加filter条件
            if (category != null && category.data != null
                    && category.data.filters != null && isBaseEmpty) {
                for (FilterPo filter : category.data.filters) {
                    request.appendParam(filter.name, filter.getValue().value);
                }
            }

            // 页码page,每页条数pernum
            request.appendParam("page", ++pageIndex);
            request.appendParam("pernum", pageSize);
            setUrl(request.toString());
        }
    }

    @Override
    public void onFinish(int state, String msg, DataTask task) {
        // A cancelled task ends here without parsing the reply or messaging the handler.
        if (isCancelled()) {
            return;
        }

        MovieListPo po;
        if ("vip".equals(channelType)) {
            VipMovieListPo vipPo = parseResponse(VipMovieListPo.class);
            // The vip reply has its own shape, so it is converted using the current page index and
            // size to match a normal list page.
            po = ShortVideoUtil.convertVipMovieList(vipPo, pageIndex, pageSize);

        } else {
            po = parseResponse(MovieListPo.class);
        }

        // A page with zero totalItems is reported as message 1, the same as a failed parse.
        if (po != null && po.data != null && po.data.totalItems != 0) {
            handler.obtainMessage(0).sendToTarget();
            ChannelContentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onEvent(po);
            }
        } else {
            handler.obtainMessage(1).sendToTarget();
        }
    }

    /**
     * Usually 0 for a fresh list, because the value is incremented before the next request.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
