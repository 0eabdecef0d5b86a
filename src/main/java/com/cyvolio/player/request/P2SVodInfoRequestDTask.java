package com.cyvolio.player.request;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P2SVodInfoRequestDTask {
	private AsyncTask<Void, Void, Void> task;
	private boolean cancelled = false;

	Handler mainHandler = new Handler(Looper.getMainLooper());

	public P2SVodInfoRequestDTask() {
	}

	/**
	 * The callback is posted on the main thread; a cancelled task starts nothing.
	 */
	public void startRequest(final String url, final Bundle bundle,
			final PlayerRequestManager$OnRequestCallback callback) {
		if (isCancelled()) {
			return;
		}
		task = new P2SVodInfoRequestDTask$1(this, url, callback, bundle);
		// From Honeycomb on, execute() is serial, so the thread pool is named to let requests run
		// in parallel.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Takes the 40-hex-digit group after "pubnet…/<digits>/"; returns null when nothing matches. A
	 * null input throws.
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
	 * The page holds a JavaScript array of sites and a jsCheckOutObj literal; bare keys are quoted
	 * so both parse as JSON.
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
		// Group 1 is the first bracketed array; group 2 is the object assigned to jsCheckOutObj
		// after it.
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
				// Only the first site's ip and path are used; an empty site list gives no URL.
				if (jsonJsCheckOutSite.length() > 0) {
					JSONObject site = jsonJsCheckOutSite.getJSONObject(0);
					StringBuilder urlBuilder = new StringBuilder("http://");
					urlBuilder.append(site.getString("ip"));
					urlBuilder.append("/").append(site.getString("path"));
					// The key is the MD5 of the prefix plus param1 and param2 as decimals, for
					// example param1 12 and param2 345 hash prefix + "12345".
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
	 * Lowercase hex, 32 chars for MD5; returns "" if hashing or encoding fails.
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
			// Pads single-digit bytes, so 0x0a gives "0a" and not "a".
			if ((aB & 0xff) < 0x10)
				hs.append("0");
			hs.append(Integer.toHexString(aB & 0xFF));
		}
		return hs.toString();
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
