/*
 * Computes MD5 digests, either as the raw digest bytes or as a 32-character lowercase hex string
 * built from them.
 */
package com.cyvolio.common.encrypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	public static byte[] encrypt(byte[] data) {
		MessageDigest md;
		byte[] out;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(data, 0, data.length);
			out = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			out = null;
		}
		return out;
	}
	
	/**
	 * Bytes come from the platform default charset, and an empty string is returned when the
	 * byte-level digest is null.
	 */
	public static String encrypt(String strText) {
	    // 用来将字节转换成 16 进制表示的字符
	    char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		byte[] digest = encrypt(strText.getBytes());
		if (null != digest) {
		    StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// The mask drops sign extension: 0xAB is -85, -85 >> 4 is -6, and -6 & 0x0f is 10,
				// giving 'a', then 'b' from the low nibble.
				sb.append(hexDigits[(b >> 4) & 0x0f]).append(hexDigits[b & 0x0f]);
			}
			return sb.toString();
		} else {
			return "";
		}
	}
}
