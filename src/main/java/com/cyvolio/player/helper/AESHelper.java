/*
 * Generates AES keys and encrypts and decrypts byte arrays, with the algorithm, cipher
 * transformation and random algorithm held in static fields shared by every call. configure swaps
 * these settings and restores each default when given null or an empty string. Every method reads
 * the fields at call time, so later calls use the new values. Keys from generateKey are raw
 * encoded bytes, which encrypt and decrypt turn back into a key spec.
 */
package com.cyvolio.player.helper;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
	
	private static final String TAG = AESHelper.class.getName();
	
	private static String algorithm = "AES";
	private static String transformation = "AES/ECB/PKCS5Padding";
	private static String randomAlgorithm = "SHA1PRNG";
	
	public static void configure(String algorithm, String transformation, String randomAlgorithm) {
		
		if (TextUtils.isEmpty(algorithm)) {
			AESHelper.algorithm = "AES";
		}
		else {
			AESHelper.algorithm = algorithm;
		}
		
		if (TextUtils.isEmpty(transformation)) {
			AESHelper.transformation = "AES/ECB/PKCS5Padding";
		}
		else {
			AESHelper.transformation = transformation;
		}
		
		if (TextUtils.isEmpty(randomAlgorithm)) {
			AESHelper.randomAlgorithm  = "SHA1PRNG";
		}
		else {
			AESHelper.randomAlgorithm = randomAlgorithm;
		}
	}
	
	public static byte[] generateKey(int keySize, byte[] seed) 
			throws NoSuchAlgorithmException {
		
		KeyGenerator k = KeyGenerator.getInstance(algorithm);
		SecureRandom r = SecureRandom.getInstance(randomAlgorithm);

		// The seed is supplied before init so the key generator draws its randomness from this
		// generator; keySize must be one the algorithm accepts, such as 128, 192 or 256 for AES,
		// or init throws.
		r.setSeed(seed);
		k.init(keySize, r);

		SecretKey secretKey = k.generateKey();

		return secretKey.getEncoded();
	}
	
	public static byte[] encrypt(byte[] keyBytes, byte[] message) 
			throws InvalidKeyException, NoSuchAlgorithmException, 
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		SecretKeySpec key = new SecretKeySpec(keyBytes, algorithm);
		Cipher cipher = Cipher.getInstance(transformation);
		// The default ECB transformation uses no IV, so init takes only the key.
		cipher.init(Cipher.ENCRYPT_MODE, key);
		
		// With PKCS5 padding on 16-byte AES blocks, the output is padded up to the next full
		// block, e.g. a 20-byte message gives 32 bytes and a 16-byte one also gives 32.
		byte[] result = cipher.doFinal(message);
		
		return result;
	}
	
	public static byte[] decrypt(byte[] keyBytes, byte[] message) 
			throws InvalidKeyException, NoSuchAlgorithmException, 
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		SecretKeySpec key = new SecretKeySpec(keyBytes, algorithm);
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, key);
		
		// A wrong key or damaged input usually surfaces here as BadPaddingException.
		byte[] result = cipher.doFinal(message);
		
		return result;
	}

}
