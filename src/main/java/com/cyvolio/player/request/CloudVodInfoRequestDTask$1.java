package com.cyvolio.player.request;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.cyvolio.player.common.KankanUrlGenerator;
import com.cyvolio.player.constant.VideoFormat;
import com.cyvolio.player.data.PlayerEpisodeFactory$ExtraParam;
import com.cyvolio.player.helper.AESHelper;
import com.cyvolio.player.helper.RSAHelper;
import com.cyvolio.player.display.FormatUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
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

/**
 * Runs one encrypted vod-info request off the main thread and posts exactly one result back.
 */
class CloudVodInfoRequestDTask$1 extends AsyncTask {
	final CloudVodInfoRequestDTask owner;
	final PlayerRequestManager$OnRequestCallback callback;
	final VideoFormat expectedFormat;
	final String cid;
	final Bundle bundle;
	final long fileSizeInBytes;
	final String gcid;
	final String name;
	final String url;
	long startTime = 0;
	VodInfoPo vodInfo = null;
	int resultCode = -1;

	CloudVodInfoRequestDTask$1(
			final CloudVodInfoRequestDTask owner, final String url,
			final String gcid, final String cid, final String name,
			final long fileSizeInBytes,
			final VideoFormat expectedFormat, final Bundle bundle,
			final PlayerRequestManager$OnRequestCallback callback) {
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
	 * Every path, success or exception, reaches the post at the end, so the callback is scheduled
	 * exactly once.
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
			urlBuilder.append('?').append("id").append('=')
					.append(owner.version).append('&').append("key")
					.append('=').append(strKey).append('&').append("verify")
					.append('=').append(0);
			// 4, generate post info
			String urlData = null;
			// An explicit url wins; otherwise one is built from gcid, cid, name and size.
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
			// The JSON is encrypted with the plain key; the server gets that key only in its
			// RSA-wrapped form.
			byte[] cryptedData = AESHelper.encrypt(key, json.toString().getBytes("UTF-8"));
			// 5, send post request
			String postData = URLEncoder.encode(Base64.encodeToString(cryptedData, 0), "UTF-8");
			List<NameValuePair> listData = new ArrayList<NameValuePair>();
			listData.add(new BasicNameValuePair("post_info", postData));
			HttpEntity reqEntity = new UrlEncodedFormEntity(listData, "UTF-8");
			HttpPost request = new HttpPost(urlBuilder.toString());
			request.setEntity(reqEntity);
			HttpParams params1 = new BasicHttpParams();
			// 20000 ms, that is 20 s, for both connecting and waiting on data.
			HttpConnectionParams.setConnectionTimeout(params1, 20000);
			HttpConnectionParams.setSoTimeout(params1, 20000);
			HttpClient httpClient = new DefaultHttpClient(params1);
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				String respData = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				// 7, decrypt response
				String respStr = owner.decryptResponse(key, respData);
				// 8, parse vodinfo
				vodInfo = parseVodInfo(respStr);
				// A null vodInfo, from an undecryptable or unparsable body, maps to -1.
				resultCode = toErrorCode(vodInfo);
				if (owner.checkPlayUrls) {
					boolean hasLow = false, hasMedium = false, hasHigh = false;
					if (expectedFormat == VideoFormat.FLV) {
					} else if (expectedFormat == VideoFormat.MP4) {
					}
					for (VodInfoPo$Play_Url p : vodInfo.playUrls)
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
				// HTTP 401 maps to 2000, 403 to 2001, and any other non-200 status to -1.
				resultCode = 2000;
			} else if (statusCode == 403) {
				resultCode = 2001;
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
		// Results reach the caller only through this post; onPostExecute delivers nothing.
		owner.mainHandler.post(new CloudVodInfoRequestDTask$1$1(this));
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((Void) result);
	}

	/**
	 * Bridges the raw AsyncTask entry point to the typed doRequest.
	 */
	protected Object doInBackground(Object[] arrayOfObject) {
		return doRequest((Void[]) arrayOfObject);
	}

	/**
	 * Returns null for empty text, invalid JSON or no "resp" object; play_url entries that are not
	 * objects are skipped.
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
				// opt* yields 0 for missing keys, so a "resp" without "ret" and "state" counts as
				// success.
				vodInfo.resultCode = jsonRootSub.optInt("ret");
				vodInfo.vodType = jsonRootSub.optInt("state");
				vodInfo.createTime = jsonRootSub.optLong("remain_time");
				vodInfo.duration = jsonRootSub.optLong("duration");
				JSONArray playUrls = jsonRootSub.optJSONArray("play_url");
				if (playUrls != null) {
					for (int i = 0; i < playUrls.length(); i++) {
						JSONObject playUrlItem = playUrls.optJSONObject(i);
						if (playUrlItem != null) {
							VodInfoPo$Play_Url item = new VodInfoPo$Play_Url();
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
	 * ret 0 with state 0 gives 0; ret 1..12 gives 3000..3011 (ret 5 gives 3004); otherwise state
	 * 1..4 gives 4000..4003; anything else, or null, gives -1. A non-zero ret takes precedence
	 * over state.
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
