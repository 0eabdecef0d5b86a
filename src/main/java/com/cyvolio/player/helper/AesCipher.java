/*
 * Uses the JCA to derive a symmetric key from a seed and to encrypt or decrypt a whole buffer in
 * one doFinal call. The algorithm names live in static fields shared by every call. configure
 * replaces them, so it must run before generateKey, encrypt or decrypt for a new setting to apply.
 * encrypt and decrypt need the same key bytes and transformation for data to round-trip.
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

public class AesCipher {
    private static final String TAG = AesCipher.class.getName();

    /**
     * Key algorithm, cipher transformation and SecureRandom algorithm. These start at their
     * defaults and change only through configure.
     */
    private static String keyAlgorithm = "AES";
    private static String cipherTransformation = "AES/ECB/PKCS5Padding";
    private static String randomAlgorithm = "SHA1PRNG";

    /**
     * 配置算法
     * 
     * @param keyAlgo
     *            密钥算法
     * @param cipherAlgo
     *            加密解密算法
     * @param randomAlgo
     *            随机数生成算法
     */
    public static void configure(String keyAlgo, String cipherAlgo, String randomAlgo) {
        // Each argument is handled on its own. An empty or null argument resets that setting to
        // its default instead of keeping the value currently configured.
        if (TextUtils.isEmpty(keyAlgo)) {
            keyAlgorithm = "AES";
        } else {
            keyAlgorithm = keyAlgo;
        }

        if (TextUtils.isEmpty(cipherAlgo)) {
            cipherTransformation = "AES/ECB/PKCS5Padding";
        } else {
            cipherTransformation = cipherAlgo;
        }

        if (TextUtils.isEmpty(randomAlgo)) {
            randomAlgorithm = "SHA1PRNG";
        } else {
            randomAlgorithm = randomAlgo;
        }
    }

    /**
     * 获取秘钥
     * 
     * @param keySize
     *            密钥长度
     * @param seed
     *            随机数种子
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static byte[] generateKey(int keySize, byte[] seed) throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance(keyAlgorithm);
        SecureRandom random = SecureRandom.getInstance(randomAlgorithm);
        // Seeding happens before the generator draws any bytes, which ties the derived key to the
        // seed. Whether a given seed always yields the same key depends on the provider behind
        // randomAlgorithm.
        random.setSeed(seed);
        // keySize is in bits, so 128 gives a 16-byte encoded key. A size the key algorithm does
        // not accept makes init throw.
        generator.init(keySize, random);
        SecretKey key = generator.generateKey();
        return key.getEncoded();
    }

    /**
     * @param key
     * @param data
     * @return 加密后的数据
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] encrypt(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // The key length must suit keyAlgorithm, for example 16, 24 or 32 bytes for AES. Otherwise
        // cipher.init throws InvalidKeyException.
        SecretKeySpec secretKey = new SecretKeySpec(key, keyAlgorithm);
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // With the default PKCS5 padding, the output is padded up to the next 16-byte block: 20
        // input bytes encrypt to 32, and 16 input bytes also encrypt to 32.
        byte[] result = cipher.doFinal(data);
        return result;
    }

    /**
     * @param key
     * @param data
     * @return 解密后的数据
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] decrypt(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec secretKey = new SecretKeySpec(key, keyAlgorithm);
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        // Throws BadPaddingException or IllegalBlockSizeException when the key or transformation
        // differs from the one used to encrypt, or when the data length or content is not intact.
        byte[] result = cipher.doFinal(data);
        return result;
    }
}
