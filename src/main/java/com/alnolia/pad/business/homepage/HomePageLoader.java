/*
 * Fetches the home-page data through a lazily created single instance and delivers the result on
 * the event bus. When a request starts, the listener sets the URL. On a 200 response it parses the
 * body with Gson into a BaseRspPo of HomePagePo, then posts that result. refreshHomePage reuses a
 * cached successful result instead of asking the network again.
 */
package com.alnolia.pad.business.homepage;

import com.google.gson.reflect.TypeToken;
import com.alnolia.pad.business.homepage.po.HomePagePo;
import com.alnolia.pad.framework.data.HttpRequest;
import com.alnolia.pad.framework.data.commonpo.BaseRspPo;
import com.alnolia.pad.framework.event.EventBusHelper;

import java.lang.reflect.Type;

/**
 * 获取首页数据
 */
public class HomePageLoader extends HttpRequest {

    /**
     * Last result, shared by the listener and refreshHomePage. It is null until the first
     * response, and it becomes a placeholder marked loadFailed when nothing could be parsed.
     */
    private BaseRspPo<HomePagePo> homePageRsp;

    // 单例
    private static HomePageLoader instance = null;

    private HomePageLoader() {
        setListener(new RequestListener() {
            @Override
            public void onStart(HttpRequest request) {
                setUrl("http://pad.video.example/android_pad/index_1_2.json");
            }

            @Override
            public void onResponse(int status, String msg, HttpRequest request) {
                if (status == 200) { // 成功
                    // gson解析
                    Type type = new TypeToken<BaseRspPo<HomePagePo>>() {
                        // empty
                    }.getType();
                    homePageRsp = (BaseRspPo<HomePagePo>) parseJson(type);
                }
                // A non-200 status or an empty parse still leaves an object to post, so
                // subscribers get a result either way and can test loadFailed.
                if (homePageRsp == null) {
                    homePageRsp = new BaseRspPo<HomePagePo>();
                    homePageRsp.loadFailed = true;
                }
                EventBusHelper.post(homePageRsp);
            }
        });
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized HomePageLoader getInstance() {
        if (instance == null) {
            instance = new HomePageLoader();
        }
        return instance;
    }

    /**
     * 刷新首页数据
     */
    public void refreshHomePage() {
        // A missing or failed result starts a new request; a good one is posted again without a
        // request.
        if (homePageRsp == null || homePageRsp.loadFailed) {
            executeAsync(); 
        } else {
            EventBusHelper.post(homePageRsp);
        }
    }
}
