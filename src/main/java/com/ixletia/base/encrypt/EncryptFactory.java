/*
 * Maps an EncryptStyle to an Encryptor: only MD5 yields one; other styles return null.
 */
package com.ixletia.base.encrypt;

public class EncryptFactory {
    public enum EncryptStyle {
        MD5, DES, RSA, HASH, AES, SHA_1, HMAC
    }

    public static Encryptor create(EncryptStyle style) {
        switch (style) {
            case MD5:
                return new Md5Encryptor();
        }
        return null;
    }

}
