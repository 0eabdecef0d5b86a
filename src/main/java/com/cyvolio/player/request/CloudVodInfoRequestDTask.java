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
import com.cyvolio.player.constant.VideoFormat;
import com.cyvolio.player.helper.AESHelper;

import java.security.SecureRandom;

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
	 * Type 0 selects version "3.0" and type 1 selects "4.0", each with its own RSA key; any other
	 * type leaves version, modulus and exponent null.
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
			this.userId = "" + currentUser.userID;
			this.sessionId = currentUser.sessionID;
		}
		// No user, or an empty id or session, is sent as "0".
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
			final PlayerRequestManager$OnRequestCallback callback) {
		if (isCancelled()) {
			return;
		}
		task = new CloudVodInfoRequestDTask$1(this, url, gcid, cid, name,
				fileSizeInBytes, expectedFormat, bundle, callback);
		// Before Honeycomb, execute() already runs tasks in parallel; from Honeycomb on it is
		// serial, so the thread pool is named explicitly to let requests overlap.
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
	 * Returns null for ids shorter than 10 chars; putting null into a JSONObject drops the key, so
	 * the field is left out of the request.
	 */
	final String validateGcid(String gcid) {
		return (TextUtils.isEmpty(gcid) || gcid.length() < 10) ? null : gcid;
	}

	final String validateCid(String cid) {
		return (TextUtils.isEmpty(cid) || cid.length() < 10) ? null : cid;
	}

	/**
	 * The same key encrypts the request, is RSA-wrapped for the server, and decrypts the response.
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
			// nextLong() may be negative, so l falls between 1 and 1999999999999999.
			long l = localRandom.nextLong() % 1000000000000000L + 1000000000000000L;
			numArray = String.valueOf(l).getBytes();
		}
		// Zero bytes are replaced by 1, so the returned key never contains a 0x00 byte.
		for (int i = 0; i < numArray.length; i++) {
			if (numArray[i] == 0)
				numArray[i] = 1;
		}
		return numArray;
	}

	/**
	 * Returns null on any failure (bad Base64, decryption or charset), which the caller turns into
	 * result -1.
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
}
