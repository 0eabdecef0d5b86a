package com.cyvolio.player.request;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Fetches the CDN check-out page for a gcid taken from url and builds a play URL from it.
 */
class P2SVodInfoRequestDTask$1 extends AsyncTask {
	final P2SVodInfoRequestDTask owner;
	final PlayerRequestManager$OnRequestCallback callback;
	final Bundle bundle;
	final String url;
	long startTime = 0;
	VodInfoPo vodInfo = null;
	int resultCode = -1;

	P2SVodInfoRequestDTask$1(
			final P2SVodInfoRequestDTask owner, final String url,
			final PlayerRequestManager$OnRequestCallback callback, final Bundle bundle) {
		this.owner = owner;
		this.url = url;
		this.callback = callback;
		this.bundle = bundle;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Void doRequest(final Void... params) {
		startTime = System.currentTimeMillis();
		try {
			// Any exception, including a null url, is mapped to a code below, and the callback is
			// still posted once.
			String gcid = owner.extractGcid(url);
			HttpGet request = new HttpGet("http://mp4.cl.video.example/getCdnresource_flv?gcid=" + gcid);
			request.addHeader("Referer", "http://m.video.example/");
			HttpParams params1 = new BasicHttpParams();
			// 20000 ms, that is 20 s, for connecting and for reading.
			HttpConnectionParams.setConnectionTimeout(params1, 20000);
			HttpConnectionParams.setSoTimeout(params1, 20000);
			HttpClient httpClient = new DefaultHttpClient(params1);
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				String checkOut = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				vodInfo = parseVodInfo(checkOut);
				resultCode = toErrorCode(vodInfo);
			} else {
				// Any non-200 status maps to -1.
				resultCode = -1;
			}
		} catch (UnknownHostException e) {
			resultCode = 1001;
		} catch (SocketException e) {
			resultCode = 1002;
		} catch (SocketTimeoutException e) {
			resultCode = 1003;
		} catch (ClientProtocolException e) {
			resultCode = 1004;
		} catch (IOException e) {
			resultCode = 1005;
		} catch (ParseException e) {
			resultCode = 1006;
		} catch (Exception e) {
			resultCode = 1000;
		}
		owner.mainHandler.post(new P2SVodInfoRequestDTask$1$1(this));
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((Void) result);
	}

	protected Object doInBackground(Object[] arrayOfObject) {
		return doRequest((Void[]) arrayOfObject);
	}

	/**
	 * Only fileUrl is set; returns null when the body is empty or no play URL can be built.
	 */
	final private VodInfoPo parseVodInfo(String data) {
		VodInfoPo vodInfo = null;
		if (!TextUtils.isEmpty(data)) {
			String parsed = owner.parseJsCheckOut(data);
			if (!TextUtils.isEmpty(parsed)) {
				vodInfo = new VodInfoPo();
				vodInfo.fileUrl = parsed;
			}
		}
		return vodInfo;
	}

	/**
	 * 0 only when a non-empty play URL was built; otherwise -1.
	 */
	private int toErrorCode(VodInfoPo vodInfo) {
		return (vodInfo != null && !TextUtils.isEmpty(vodInfo.fileUrl)) ? 0
				: -1;
	}
}
