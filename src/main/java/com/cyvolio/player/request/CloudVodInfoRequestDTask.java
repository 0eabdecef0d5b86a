/*
 * Fetches VOD play info over an encrypted exchange and hands the outcome to a PlayerRequestManager
 * callback on the main thread. The constructor picks a protocol version and RSA key parts by type
 * and takes the current user's id and session, each defaulting to "0". VodInfoLoader then derives
 * an AES key from the user id and RSA-wraps it into the query string. It AES-encrypts a JSON
 * description of the video as the POST body, then decrypts and parses the reply with the same key.
 * Network, HTTP and server errors fold into one int resultCode, which ResultPoster delivers with
 * the parsed VodInfoPo.
 */
package com.cyvolio.player.request;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.alnolia.pad.business.user.data.UserPo;
import com.alnolia.pad.business.user.account.UserManager;
import com.cyvolio.player.common.KankanUrlGenerator;
import com.cyvolio.player.constant.VideoFormat;
import com.cyvolio.player.data.PlayerEpisodeFactory$ExtraParam;
import com.cyvolio.player.display.FormatUtils;
import com.cyvolio.player.helper.AESHelper;
import com.cyvolio.player.helper.RSAHelper;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudVodInfoRequestDTask {
	private AsyncTask<Void, Void, Void> task;
	private int type = 0;
	private boolean cancelled = false;
	String userId;
	String sessionId;
	String version;
	String modulus;
	String exponent;
	boolean checkPlayUrls = false;

	Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Only types 0 and 1 set version, modulus and exponent; any other value leaves them null and
	 * type at 0, so the RSA step later receives null key parts.
	 */
	public CloudVodInfoRequestDTask(final int type) {
		if (type == 0) {
			this.type = type;
			this.version = "3.0";
			this.modulus = "EDA6A404FEAFA32F934610DE04F5EE9F621E511B2DB1ABAB49A8C81CD6B375ADA23D10190645EDA5558E653629CEA02B4B69AB9BF2441B57C0EFCD231876A2B876C3869F94A84508D8984F13498925AA7C66E6FCAA51CE98009DF256CB520723D075B5E7315E252E658AB6A9841854E4D9FC645B19FB8F28BF6DC3BB37745CC9";
			this.exponent = "010001";
		} else if (type == 1) {
			this.type = type;
			this.version = "4.0";
			this.modulus = "D3FEB060D98C53AFD933A590FA656B5B345C2701FDAC21E2960781E2AA7E984202402C254523417C5A1563D821BA24A1F4DA713149B4034E413F9B2B514B99DEF18596A728318B3B84925B6A2231D8336A37E3F937FCA10B34FFCB87D5E9C419C16A607C61DEB818097AB395F54F25F5FBD79F7F5036EB11B9CA1F77A183B7B7";
			this.exponent = "010001";
		}
		UserPo currentUser = UserManager.getInstance().getUser();
		if (currentUser != null) {
			// userID becomes text by concatenation; with no logged-in user both fields stay null
			// and the checks below replace them with "0".
			this.userId = "" + currentUser.userID;
			this.sessionId = currentUser.sessionID;
		}
		if (TextUtils.isEmpty(this.userId)) {
			this.userId = "0";
		}
		if (TextUtils.isEmpty(this.sessionId)) {
			this.sessionId = "0";
		}
	}

	public void startRequest(final String url, final String gcid,
			final String cid, final String name, final long fileSizeInBytes,
			final VideoFormat expectedFormat, final Bundle bundle,
			final PlayerRequestManager.OnRequestCallback callback) {
		if (isCancelled()) {
			return;
		}
		task = new VodInfoLoader(this, url, gcid, cid, name,
				fileSizeInBytes, expectedFormat, bundle, callback);
		// Before Honeycomb, execute() already uses a thread pool; from Honeycomb on it runs tasks
		// one at a time, so the explicit THREAD_POOL_EXECUTOR lets several loaders run in
		// parallel.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	final String normalizeUrl(String urlData) {
		if (urlData == null)
			return null;
		urlData = Uri.decode(urlData.trim());
		if (urlData.contains("bt://")) {
			urlData = urlData.replace("bt://bt://", "bt://");
			urlData = urlData.replace("bt://bt%3A//", "bt://");
			String[] splits = urlData.split(":");
			if (splits.length == 4) {
				urlData = "bt://" + splits[3];
			}
		}
		return Uri.encode(urlData);
	}

	/**
	 * Values shorter than 10 characters become null, and org.json's put with a null value removes
	 * the key, so such ids are left out of the request JSON rather than sent empty; validateCid
	 * follows the same rule.
	 */
	final String validateGcid(String gcid) {
		return (TextUtils.isEmpty(gcid) || gcid.length() < 10) ? null : gcid;
	}

	final String validateCid(String cid) {
		return (TextUtils.isEmpty(cid) || cid.length() < 10) ? null : cid;
	}

	/**
	 * AESHelper derives a 128-bit key from the user id's bytes. If that throws or returns null, a
	 * random decimal string is used: nextLong() % 10^15 lies between -(10^15 - 1) and 10^15 - 1,
	 * so adding 10^15 gives 1 up to 2*10^15 - 1, e.g. a remainder of 42 yields "1000000000000042".
	 */
	final byte[] generateKey(final String key) {
		byte[] data = key.getBytes();
		byte[] numArray = null;
		try {
			numArray = AESHelper.generateKey(128, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (numArray == null) {
			// fallback key: 16 decimal digits
			SecureRandom localRandom = new SecureRandom();
			long l = localRandom.nextLong() % 1000000000000000L + 1000000000000000L;
			numArray = String.valueOf(l).getBytes();
		}
		// Every zero byte becomes 1 before return, so the RSA-wrapped copy and both AES calls in
		// doRequest use the same zero-free array.
		for (int i = 0; i < numArray.length; i++) {
			if (numArray[i] == 0)
				numArray[i] = 1;
		}
		return numArray;
	}

	/**
	 * The key that encrypted the request also decrypts the reply: the body is Base64 text,
	 * decoded, AES-decrypted and read as UTF-8. Any exception is printed and yields null, which
	 * parseVodInfo turns into a null VodInfoPo and toErrorCode into -1.
	 */
	final String decryptResponse(final byte[] cryptedData,
			final String respData) {
		String decryptedData = null;
		try {
			byte[] base64DecodedData = Base64.decode(respData, Base64.DEFAULT);
			byte[] data = AESHelper.decrypt(cryptedData, base64DecodedData);
			decryptedData = new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptedData;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Holds one request's inputs; doRequest fills vodInfo and resultCode on the worker thread, and
	 * ResultPoster reads them on the main thread after the post.
	 */
	static class VodInfoLoader extends AsyncTask {
		final CloudVodInfoRequestDTask owner;
		final PlayerRequestManager.OnRequestCallback callback;
		final VideoFormat expectedFormat;
		final String cid;
		final Bundle bundle;
		final long fileSizeInBytes;
		final String gcid;
		final String name;
		final String url;
		long startTime = 0;
		VodInfoPo vodInfo = null;
		/**
		 * Stays -1 for statuses other than 200, 401 and 403, and for replies that parse to
		 * nothing.
		 */
		int resultCode = -1;

		VodInfoLoader(
				final CloudVodInfoRequestDTask owner, final String url,
				final String gcid, final String cid, final String name,
				final long fileSizeInBytes,
				final VideoFormat expectedFormat, final Bundle bundle,
				final PlayerRequestManager.OnRequestCallback callback) {
			this.owner = owner;
			this.url = url;
			this.gcid = gcid;
			this.cid = cid;
			this.name = name;
			this.fileSizeInBytes = fileSizeInBytes;
			this.expectedFormat = expectedFormat;
			this.bundle = bundle;
			this.callback = callback;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Catches every Exception, so each run ends with resultCode set and one ResultPoster
		 * posted to the main handler; results leave this task that way, not through onPostExecute.
		 */
		protected Void doRequest(final Void... params) {
			startTime = System.currentTimeMillis();
			try {
				// 1, prepare key
				byte[] key = owner.generateKey(owner.userId);
				// 2, encrypt key
				byte[] cryptedKey = RSAHelper.encryptWithKeyParts(owner.modulus,
						owner.exponent, 16, key);
				// The RSA output is hex-encoded before use as the "key" query parameter.
				cryptedKey = FormatUtils.bytesToHex(cryptedKey, cryptedKey.length);
				String strKey = new String(cryptedKey);
				// 3, generate url
				StringBuilder urlBuilder = new StringBuilder("http://ci.vod.player.example/vod_client/get_url");
				// The query carries the protocol version chosen in the constructor as id, the hex
				// RSA output as key, and verify=0.
				urlBuilder.append('?').append("id").append('=')
						.append(owner.version).append('&').append("key")
						.append('=').append(strKey).append('&').append("verify")
						.append('=').append(0);
				// 4, generate post info
				String urlData = null;
				// A caller-supplied url wins; otherwise one is built from gcid, cid, name and
				// size.
				if (!TextUtils.isEmpty(url)) {
					urlData = url;
				} else {
					urlData = KankanUrlGenerator.generateUrl(gcid, cid, name, fileSizeInBytes);
				}
				String validUrl = owner.normalizeUrl(urlData);
				String validGcid = owner.validateGcid(gcid);
				String validCid = owner.validateCid(cid);
				JSONObject json = new JSONObject();
				json.put("url", validUrl);
				json.put("gcid", validGcid);
				json.put("cid", validCid);
				json.put("filesize", fileSizeInBytes);
				json.put("userid", owner.userId);
				json.put("sessionid", owner.sessionId);
				json.put("vod_type", expectedFormat.getVodType());
				// The plaintext AES key here is the same zero-free array that was RSA-wrapped into
				// the query.
				byte[] cryptedData = AESHelper.encrypt(key, json.toString().getBytes("UTF-8"));
				// 5, send post request
				String postData = URLEncoder.encode(Base64.encodeToString(cryptedData, 0), "UTF-8");
				List<NameValuePair> listData = new ArrayList<NameValuePair>();
				listData.add(new BasicNameValuePair("post_info", postData));
				// UrlEncodedFormEntity form-encodes the already URL-encoded value again, so the
				// Base64 text reaches the wire percent-encoded twice.
				HttpEntity reqEntity = new UrlEncodedFormEntity(listData, "UTF-8");
				HttpPost request = new HttpPost(urlBuilder.toString());
				request.setEntity(reqEntity);
				HttpParams params1 = new BasicHttpParams();
				// Connect and read timeouts are 20000 ms each.
				HttpConnectionParams.setConnectionTimeout(params1, 20000);
				HttpConnectionParams.setSoTimeout(params1, 20000);
				HttpClient httpClient = new DefaultHttpClient(params1);
				HttpResponse response = httpClient.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				// Only a 200 body is decrypted and parsed; 401 maps to 2000, 403 to 2001, and any
				// other status to -1.
				if (statusCode == 200) {
					String respData = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					// 7, decrypt response
					String respStr = owner.decryptResponse(key, respData);
					// 8, parse vodinfo
					vodInfo = parseVodInfo(respStr);
					// An empty, undecryptable or non-JSON reply gives a null vodInfo and so -1
					// here.
					resultCode = toErrorCode(vodInfo);
					if (owner.checkPlayUrls) {
						boolean hasLow = false, hasMedium = false, hasHigh = false;
						if (expectedFormat == VideoFormat.FLV) {
						} else if (expectedFormat == VideoFormat.MP4) {
						}
						for (VodInfoPo.Play_Url p : vodInfo.playUrls)
							if (p != null)
								switch (p.definition) {
								case 0:
									hasLow = true;
									break;
								case 1:
									hasMedium = true;
									break;
								case 2:
									hasHigh = true;
									break;
								}
						int keyValue = 0;
						keyValue += (hasLow ? (1 << 0) : 0);
						keyValue += (hasMedium ? (1 << 1) : 0);
						keyValue += (hasHigh ? (1 << 2) : 0);
						int moduleId = -1;
						if (bundle != null) {
							moduleId = bundle.getInt(PlayerEpisodeFactory$ExtraParam.moduleId);
						}
						long consumingTime = (System.currentTimeMillis() - startTime);
					}
				}
				else if (statusCode == 401) {
					resultCode = 2000;
				} else if (statusCode == 403) {
					resultCode = 2001;
				} else {
					resultCode = -1;
				}
			} catch (UnknownHostException e) {
				// Catch order matters: UnknownHostException, SocketException,
				// SocketTimeoutException and ClientProtocolException are all IOExceptions, so they
				// must precede the IOException clause to keep codes 1001 to 1004 distinct; JSON
				// and other runtime failures fall through to 1000.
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
			// Posted on every path through the try, so the callback hears back once per started
			// loader unless it is cancelled by delivery time.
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
		 * Returns null when data is empty, is not JSON, or lacks a "resp" object. Missing numbers
		 * read as 0 through optInt and optLong, so a "resp" with neither "ret" nor "state" counts
		 * as success in toErrorCode. "state" fills vodType and "remain_time" fills createTime.
		 */
		final private VodInfoPo parseVodInfo(String data) {
			VodInfoPo vodInfo = null;
			JSONObject jsonRoot = null;
			if (!TextUtils.isEmpty(data)) {
				try {
					jsonRoot = new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jsonRoot != null) {
				JSONObject jsonRootSub = jsonRoot.optJSONObject("resp");
				if (jsonRootSub != null) {
					vodInfo = new VodInfoPo();
					vodInfo.resultCode = jsonRootSub.optInt("ret");
					vodInfo.vodType = jsonRootSub.optInt("state");
					vodInfo.createTime = jsonRootSub.optLong("remain_time");
					vodInfo.duration = jsonRootSub.optLong("duration");
					JSONArray playUrls = jsonRootSub.optJSONArray("play_url");
					if (playUrls != null) {
						for (int i = 0; i < playUrls.length(); i++) {
							JSONObject playUrlItem = playUrls.optJSONObject(i);
							// Array entries that are not objects are skipped; each kept entry's
							// resolution_type becomes its definition.
							if (playUrlItem != null) {
								VodInfoPo.Play_Url item = new VodInfoPo.Play_Url();
								item.gcid = playUrlItem.optString("gcid");
								item.cid = playUrlItem.optString("cid");
								item.url = playUrlItem.optString("vod_url");
								item.definition = playUrlItem
										.optInt("resolution_type");
								item.size = playUrlItem.optLong("file_size");
								item.hasSubtitle = playUrlItem.optInt("has_subtitle");
								vodInfo.playUrls.add(item);
							}
						}
					}
				}
			}
			return vodInfo;
		}

		/**
		 * Server ret 0 with state 0 gives 0. A nonzero ret from 1 to 12 maps to 3000 + ret - 1,
		 * e.g. ret 3 gives 3002. Ret 0 with state 1 to 4 maps to 4000 + state - 1, e.g. state 2
		 * gives 4001. Any other combination, such as ret 13, stays -1.
		 */
		private int toErrorCode(VodInfoPo vodInfo) {
			int result = -1;
			if (vodInfo != null) {
				if (vodInfo.resultCode == 0 && vodInfo.vodType == 0) {
					result = 0;
				} else if (vodInfo.resultCode != 0) {
					switch (vodInfo.resultCode) {
					case 1:
						result = 3000;
						break;
					case 2:
						result = 3001;
						break;
					case 3:
						result = 3002;
						break;
					case 4:
						result = 3003;
						break;
					case 5:
						result = 3004;
						break;
					case 6:
						result = 3005;
						break;
					case 7:
						result = 3006;
						break;
					case 8:
						result = 3007;
						break;
					case 9:
						result = 3008;
						break;
					case 10:
						result = 3009;
						break;
					case 11:
						result = 3010;
						break;
					case 12:
						result = 3011;
						break;
					}
				} else {
					switch (vodInfo.vodType) {
					case 1:
						result = 4000;
						break;
					case 2:
						result = 4001;
						break;
					case 3:
						result = 4002;
						break;
					case 4:
						result = 4003;
						break;
					}
				}
			}
			return result;
		}
	}

	/**
	 * On the main thread, passes resultCode (0 on success), vodInfo and bundle to onRequestFailed
	 * for every outcome; nothing is delivered if the owner is cancelled by then or no callback was
	 * given.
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
				request.callback.onRequestFailed(request.resultCode,
						request.vodInfo, request.bundle);
			}
			return;
		}
	}
}
