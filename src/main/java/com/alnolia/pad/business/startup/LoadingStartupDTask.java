/*
 * Points a DataTask at the startup config JSON and, when that task finishes, parses the response
 * and starts a second task that caches the first start page's poster.
 */
package com.alnolia.pad.business.startup;

import android.app.Activity;

import com.alnolia.pad.framework.data.DataTask;

public class LoadingStartupDTask implements DataTask.DataTaskListener {

	private Activity activity;

	public LoadingStartupDTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart(DataTask task) {
		task.setUrl("http://pad.alnolia.com/pad/pad_start_1_0.json");
	}

	@Override
	public void onFinish(int resultCode, String failMessage,
			DataTask task) {
		// The response is parsed whatever resultCode is. A null result, a null start_page or an
		// empty start_page starts nothing.
		StartupResponsePo po = task.parseResponse(StartupResponsePo.class);

		if (po != null && po.start_page != null && po.start_page.length > 0) {

			new DataTask().setDoInBackground(
					new LoadingStartupImgDTask(activity, po.start_page[0].poster)).execute();
		}
	}

}
