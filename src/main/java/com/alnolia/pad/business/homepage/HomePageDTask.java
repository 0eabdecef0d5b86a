/*
 * Loads the home page JSON once and shares the parsed BaseRspPo<HomePagePo> through EventBus,
 * using one lazily created instance guarded by the synchronized getInstance. loadData runs the
 * request only while no usable response is held; otherwise it reposts the held one. The listener
 * sets the URL when the task starts and parses only a 200 result. A null result becomes an empty
 * response flagged loadFailed, so each finished request posts something and the next loadData
 * retries.
 */
package com.alnolia.pad.business.homepage;

import com.google.gson.reflect.TypeToken;
import com.alnolia.pad.business.homepage.po.HomePagePo;
import com.alnolia.pad.framework.data.DataTask;
import com.alnolia.pad.framework.data.DataTask.DataTaskListener;
import com.alnolia.pad.framework.data.commonpo.BaseRspPo;
import com.alnolia.pad.framework.event.EventBus;

public class HomePageDTask extends DataTask {

    private static HomePageDTask instance;

	private HomePageDTask() {
		setListener(new DataTaskListener() {

			@Override
			public void onStart(DataTask task) {
				setUrl("http://pad.video.example/android_pad/index_1_2.json");
			}

            @Override
            public void onFinish(int code, String result, DataTask task) {
                if(code == 200){
                    response = parseResponse(new TypeToken<BaseRspPo<HomePagePo>>(){}.getType());
                }
                
                if(response == null){
                	response = new BaseRspPo<HomePagePo>();
                	response.loadFailed = true;
                }
                
                EventBus.post(response);
            }
		});
	}

	public static synchronized HomePageDTask getInstance() {
		if(instance == null){
			instance = new HomePageDTask();
		}
		return instance;
	}
	
	BaseRspPo<HomePagePo> response;
	
	public void loadData() {
		if(response == null || response.loadFailed){
			super.execute();
		}else{
			EventBus.post(response);
		}
	}
	
}
