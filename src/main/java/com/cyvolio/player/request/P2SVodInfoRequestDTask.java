/*
 * Resolves a playable URL for a video whose id is embedded in another URL. VodInfoLoader runs on a
 * background thread: it pulls a 40-hex-digit gcid out of the given url, issues a GET with a
 * Referer header, and scrapes the JavaScript reply for a server list and a checkout object. From
 * the first server's ip and path, plus an MD5 key built from the checkout parameters, it assembles
 * the play URL and stores it as VodInfoPo.fileUrl. ResultPoster delivers the code (0 when a URL
 * was found, otherwise -1 or a 1000-series network code) to the callback on the main thread.
 */
package com.cyvolio.player.request;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import java.io.IOException;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P2SVodInfoRequestDTask {
	private AsyncTask<Void, Void, Void> task;
	private boolean cancelled = false;

	Handler mainHandler = new Handler(Looper.getMainLooper());

	public P2SVodInfoRequestDTask() {
	}

	public void startRequest(final String url, final Bundle bundle,
			final PlayerRequestManager.OnRequestCallback callback) {
		if (isCancelled()) {
			return;
		}
		// From Honeycomb on, plain execute() would run loaders one at a time, so newer versions
		// use the parallel pool.
		task = new VodInfoLoader(this, url, callback, bundle);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Matches "pubnet", one or more non-slash characters, a slash, digits and a slash, then
	 * captures the 40 hex digits that follow. No match returns null, which doRequest appends to
	 * its query as the text "null".
	 */
	final String extractGcid(String input) {
		String result = null;
		Pattern pJsonP = Pattern
				.compile("pubnet[^\\/]+\\/\\d+\\/([0-9a-fA-F]{40})");
		Matcher m = pJsonP.matcher(input);
		if (m.find())
			result = m.group(1);
		return result;
	}

	/**
	 * Turns a JavaScript snippet into JSON: line breaks are removed so the regex can span the
	 * whole text, and the bare keys ip, port, path, param1 and param2 are wrapped in quotes. The
	 * first [...] becomes the server list and the {...} assigned to jsCheckOutObj the parameters;
	 * no match, an empty list, or a missing or non-numeric param returns null.
	 */
	final String parseJsCheckOut(String text) {
		String playUrl = null;
		text = text.replaceAll("\r", "");
		text = text.replaceAll("\n", "");
		text = text.replaceAll("ip", "\"ip\"");
		text = text.replaceAll("port", "\"port\"");
		text = text.replaceAll("path", "\"path\"");
		text = text.replaceAll("param1", "\"param1\"");
		text = text.replaceAll("param2", "\"param2\"");
		Pattern pJsonArray = Pattern
				.compile("(\\[[^\\]]+\\]).*jsCheckOutObj\\s*=\\s*(\\{[^\\}]+\\})");
		Matcher m = pJsonArray.matcher(text);
		if (m.find()) {
			String jsCheckOutSite = m.group(1);
			String jsCheckOutObj = m.group(2);
			try {
				JSONArray jsonJsCheckOutSite = new JSONArray(jsCheckOutSite);
				JSONObject jsonJsCheckOutObj = new JSONObject(jsCheckOutObj);
				long param1 = jsonJsCheckOutObj.getLong("param1");
				long param2 = jsonJsCheckOutObj.getLong("param2");
				if (jsonJsCheckOutSite.length() > 0) {
					JSONObject site = jsonJsCheckOutSite.getJSONObject(0);
					StringBuilder urlBuilder = new StringBuilder("http://");
					urlBuilder.append(site.getString("ip"));
					urlBuilder.append("/").append(site.getString("path"));
					// key is md5Hex of the fixed prefix followed by param1 and param2 in decimal,
					// e.g. param1 12 and param2 345 hash the prefix plus "12345"; key1 repeats
					// param2 as is.
					urlBuilder
							.append("?key=")
							.append(md5Hex("SALT_PLACEHOLDER" + param1 + param2))
							.append("&key1=").append(param2);
					playUrl = urlBuilder.toString();
				}
			} catch (JSONException e) {
				// malformed response: no play url
			}
		}
		return playUrl;
	}

	/**
	 * Lowercase hex, two characters per byte; values under 0x10 get a leading zero, so byte 0x0a
	 * gives "0a" rather than "a". If MD5 or UTF-8 is unavailable the digest is empty and the
	 * result is an empty string.
	 */
	public static String md5Hex(String message) {
		byte[] b;
		try {
			b = MessageDigest.getInstance("MD5").digest(
					message.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			b = new byte[0];
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			b = new byte[0];
		}
		StringBuilder hs = new StringBuilder(b.length * 2);
		for (byte aB : b) {
			if ((aB & 0xff) < 0x10)
				hs.append("0");
			hs.append(Integer.toHexString(aB & 0xFF));
		}
		return hs.toString();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	static class VodInfoLoader extends AsyncTask {
		final P2SVodInfoRequestDTask owner;
		final PlayerRequestManager.OnRequestCallback callback;
		final Bundle bundle;
		final String url;
		long startTime = 0;
		VodInfoPo vodInfo = null;
		int resultCode = -1;

		VodInfoLoader(
				final P2SVodInfoRequestDTask owner, final String url,
				final PlayerRequestManager.OnRequestCallback callback, final Bundle bundle) {
			this.owner = owner;
			this.url = url;
			this.callback = callback;
			this.bundle = bundle;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Catches every Exception, with the IOException subclasses listed before IOException so
		 * each keeps its own code, and always posts one ResultPoster at the end.
		 */
		protected Void doRequest(final Void... params) {
			startTime = System.currentTimeMillis();
			try {
				String gcid = owner.extractGcid(url);
				HttpGet request = new HttpGet("http://mp4.cl.video.example/getCdnresource_flv?gcid=" + gcid);
				request.addHeader("Referer", "http://m.video.example/");
				HttpParams params1 = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params1, 20000);
				HttpConnectionParams.setSoTimeout(params1, 20000);
				HttpClient httpClient = new DefaultHttpClient(params1);
				HttpResponse response = httpClient.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				// Only a 200 body is scraped; any other status leaves -1.
				if (statusCode == 200) {
					String checkOut = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					vodInfo = parseVodInfo(checkOut);
					resultCode = toErrorCode(vodInfo);
				} else {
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
			owner.mainHandler.post(new ResultPoster(this));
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
		 * Returns a VodInfoPo carrying only fileUrl, or null when the body is empty or no URL
		 * could be assembled.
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

		private int toErrorCode(VodInfoPo vodInfo) {
			return (vodInfo != null && !TextUtils.isEmpty(vodInfo.fileUrl)) ? 0
					: -1;
		}
	}

	/**
	 * On the main thread, passes resultCode, vodInfo (null when no URL was found) and bundle to
	 * onRequestSucceeded for every outcome, so the code tells a found URL (0) from a failure;
	 * nothing is delivered if the owner is cancelled by then or callback is null.
	 */
	static class ResultPoster implements Runnable {
		final VodInfoLoader request;

		ResultPoster(
				final VodInfoLoader request) {
			this.request = request;
		}

		public void run() {
			if (request.owner.isCancelled() || request.callback == null) {
				return;
			} else {
				request.callback.onRequestSucceeded(request.resultCode,
						request.vodInfo, request.bundle);
			}
			return;
		}
	}
}
