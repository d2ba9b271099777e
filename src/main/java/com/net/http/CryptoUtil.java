/*
 * Encrypts and decrypts byte arrays with AES in CBC mode. The 128-bit key is the first 16 bytes of
 * the SHA-256 digest of the key text. Encrypt output is a 16-byte random IV followed by the
 * ciphertext; for example 20 input bytes pad to 32, giving 48 bytes out. Decrypt expects exactly
 * that layout with the same key text.
 */
package com.net.http;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto helpers of the analytics SDK: AES-CBC over a key derived (SHA-256, first 16 bytes) from
 * the given key text, with a random IV written ahead of the ciphertext, and a hex MD5 hash for ids.
 */
public class CryptoUtil {

    public static byte[] encrypt(byte[] data, String key) {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, String key) {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    public static String hash(String text) {
        // Delegates to ScreenUtils.md5.
        return ScreenUtils.md5(text);
    }

    private static byte[] crypt(int mode, byte[] data, String key) {
        try {
            byte[] keyBytes = new byte[16];
            // Truncating the SHA-256 digest to 16 bytes gives an AES-128 key, for key text of any
            // length.
            System.arraycopy(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 0, keyBytes, 0, 16);
            byte[] iv = new byte[16];
            if (mode == Cipher.ENCRYPT_MODE) {
                new SecureRandom().nextBytes(iv);
            } else {
                // Decrypt input must hold at least the 16 IV bytes; shorter arrays throw before
                // any decryption happens.
                System.arraycopy(data, 0, iv, 0, 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            if (mode != Cipher.ENCRYPT_MODE) {
                // Decrypts only what follows the IV prefix.
                return cipher.doFinal(data, 16, data.length - 16);
            }
            byte[] sealed = cipher.doFinal(data);
            byte[] out = new byte[16 + sealed.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(sealed, 0, out, 16, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            // Any crypto failure, including a wrong key caught by the padding check, becomes an
            // unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
