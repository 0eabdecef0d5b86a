/*
 * Builds a 16-character uppercase hex peer ID for the device. It hashes the first available of the
 * Android ID, the telephony device ID and the SIM serial through a name-based UUID. When none of
 * them is available it falls back to sixteen zeros.
 */
package com.cyvolio.common.encrypt;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.math.BigInteger;
import java.util.UUID;

public class PeerID {
	public static String getPeerId(Context context) {
		String strID = "00000000";
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			if (wifiInfo != null) {
				if (null != wifiInfo.getMacAddress()) {
					// strID is "00000000" on every path here, so the zero check below always sends
					// control into the fallback chain.
					strID = "00000000".replaceAll(":", "");
				}
			}
		}

		java.math.BigInteger bigInteger = new java.math.BigInteger(strID, 16);
		if (bigInteger.longValue() == 0) {
			// 采用android_id作为唯一标识
			String strAndroidId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);

			// This one Android ID value is treated as absent, so the telephony sources are tried
			// next.
			if ("9774d56d682e549c".equalsIgnoreCase(strAndroidId)) {
				strAndroidId = "";
			}

			if (TextUtils.isEmpty(strAndroidId)) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (null != telephonyManager) {
					strAndroidId = telephonyManager.getDeviceId();
				}
			}

			if (TextUtils.isEmpty(strAndroidId)) {
				// 采用SIM卡串号作为唯一标识
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (null != telephonyManager) {
					strAndroidId = telephonyManager.getSimSerialNumber();
				}
			}

			if (!TextUtils.isEmpty(strAndroidId)) {
				// nameUUIDFromBytes derives a type 3 UUID from the MD5 of the ID bytes, so the
				// same source ID yields the same peer ID.
				java.util.UUID uuid = java.util.UUID
						.nameUUIDFromBytes(strAndroidId.getBytes());
				Long lLeastSigBits = new Long(uuid.getLeastSignificantBits());
				Long lMostSigBits = new Long(uuid.getMostSignificantBits());

				// Long.hashCode folds 64 bits into 32 by XOR of the two halves; toHexString drops
				// leading zeros, so a hash of 0x1a becomes "1a" and is left-padded to "0000001a".
				String strLeastSigBits = Integer.toHexString(lLeastSigBits
						.hashCode());
				for (int i = strLeastSigBits.length(); i < 8; ++i) {
					strLeastSigBits = "0" + strLeastSigBits;
				}

				String strMostSigBits = Integer.toHexString(lMostSigBits
						.hashCode());
				for (int i = strMostSigBits.length(); i < 8; ++i) {
					strMostSigBits = "0" + strMostSigBits;
				}

				strID = strMostSigBits + strLeastSigBits;
			}
		}

		// Only the all-zero fallback is short here: "00000000" is right-padded to sixteen zeros,
		// while a hashed ID is already 16 characters.
		for (int i = strID.length(); i < 16; ++i) {
			strID += "0";
		}

		return strID.toUpperCase();
	}
	

}
