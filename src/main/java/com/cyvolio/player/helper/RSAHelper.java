/*
 * Builds an RSA public key from modulus and exponent given as digit strings, then encrypts bytes
 * with it through the JCE Cipher API. The key algorithm and cipher transformation live in static
 * fields shared by every caller, so a configure call changes all later key creation and
 * encryption.
 */
package com.cyvolio.player.helper;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAHelper {
	private static final String LOG_TAG= RSAHelper.class.getName();
	
	private static String algorithm = "RSA";
	
	private static String transformation = "RSA/ECB/NoPadding";
	
    /**
     * An empty or null argument resets that setting to its default instead of leaving the current
     * value in place.
     */
    public static void configure(String potAlgorithm, String potTransformation){
    	if (TextUtils.isEmpty(potAlgorithm)){
    		algorithm = "RSA";
    	}else{
    		algorithm = potAlgorithm;
    	}
    	if (TextUtils.isEmpty(potTransformation)){
    		transformation = "RSA/ECB/NoPadding";
    	}else{
    		transformation = potTransformation;
    	}
    }

	/**
	 * The strings are parsed as BigInteger in the given radix. Example: "10001" in radix 16 is
	 * 65537. Bad digits throw an unchecked NumberFormatException that is not in the throws list.
	 */
	public static PublicKey createPublicKey(String modulusX16, int modulusRadix, String exponentX16, int exponentRadix) throws NoSuchAlgorithmException, InvalidKeySpecException{
        BigInteger modulus = new BigInteger(modulusX16, modulusRadix);
        BigInteger exponent = new BigInteger(exponentX16, exponentRadix);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
	}
	
	public static byte[] encrypt(PublicKey key, byte[] cleartext) throws  InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
        // A new Cipher is obtained on every call, using whatever transformation is configured at
        // that moment.
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // With the default transformation, the input must not be longer than the modulus in bytes,
        // or doFinal throws.
        byte[] ciphertext = cipher.doFinal(cleartext);
        return ciphertext;
	}

	public static byte[] encryptWithKeyParts(String modulusX16, String exponentX16, int radix, byte[] cleartext) throws  InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		// The same radix is used for both the modulus and the exponent.
		PublicKey key = createPublicKey(modulusX16, radix, exponentX16, radix);
		return encrypt(key, cleartext);
	}
	
}
