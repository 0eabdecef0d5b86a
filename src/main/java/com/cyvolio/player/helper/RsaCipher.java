/*
 * Encrypts bytes with an RSA public key built from textual modulus and exponent values. The
 * KeyFactory algorithm name and the Cipher transformation are static mutable settings shared by
 * every caller. A call to `setCipherConfig` therefore changes the behaviour of all later
 * `createPublicKey` and `encrypt` calls in the process.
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

public class RsaCipher {
  
  private static final String TAG = RsaCipher.class.getName();
  /**
   * This default is also what `setCipherConfig` restores when given an empty algorithm.
   */
  private static String rsaAlgorithm = "RSA";
  private static String rsaTransformation = "RSA/ECB/NoPadding";
  
  /**
   * @param algorithm e.g. "RSA"
   * @param transformation e.g. "RSA/ECB/NoPadding"
   */
  public static void setCipherConfig(String algorithm, String transformation) {
    
    // An empty or null argument resets that setting to its default rather than keeping the
    // previous value: `setCipherConfig(null, "X")` puts the algorithm back to "RSA".
    if (TextUtils.isEmpty(algorithm)) {
      rsaAlgorithm = "RSA";
    } else {
      rsaAlgorithm = algorithm;
    }
    
    if (TextUtils.isEmpty(transformation)) {
      rsaTransformation = "RSA/ECB/NoPadding";
    } else {
      rsaTransformation = transformation;
    }
  }
  
  public static PublicKey createPublicKey(String modulusValue, int modulusRadix, 
      String exponentValue, int exponentRadix) 
          throws NoSuchAlgorithmException, InvalidKeySpecException {   
     
    // The digits are parsed in the given radix: "10001" in radix 16 is 65537. Invalid digits throw
    // `NumberFormatException`, which is unchecked and not declared.
    BigInteger n = new BigInteger(modulusValue, modulusRadix);
    BigInteger e = new BigInteger(exponentValue,exponentRadix);
    
    RSAPublicKeySpec publicKeySpec  = new RSAPublicKeySpec(n,e);
         
    PublicKey publicKey = KeyFactory.getInstance(rsaAlgorithm).generatePublic(publicKeySpec);
    
    return publicKey;       
  }
  
  public static byte[] encrypt(PublicKey publicKey, byte[] message) 
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, 
      IllegalBlockSizeException, NoSuchPaddingException {
    
    // A fresh Cipher is created on every call, so calls share only the transformation string.
    Cipher cipher = Cipher.getInstance(rsaTransformation);
    
    cipher.init(Cipher.ENCRYPT_MODE, publicKey);     
    
    return cipher.doFinal(message);
  }
  
  public static byte[] encryptWithModulus(String modulusValue, String exponent, int radix, 
      byte[] message) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, 
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    // The single radix is used to parse both the modulus and the exponent.
    return encrypt(createPublicKey(modulusValue, radix, exponent, radix),
        message);
  }
}
