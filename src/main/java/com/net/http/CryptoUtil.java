package com.net.http;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto helpers of the analytics SDK: AES over a key derived (SHA-256, first 16 bytes) from the
 * given key text, and a hex MD5 hash for ids.
 */
public class CryptoUtil {

    public static byte[] encrypt(byte[] data, String key) {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, String key) {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    public static String hash(String text) {
        return ScreenUtils.md5(text);
    }

    private static byte[] crypt(int mode, byte[] data, String key) {
        try {
            byte[] keyBytes = new byte[16];
            System.arraycopy(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 0, keyBytes, 0, 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
