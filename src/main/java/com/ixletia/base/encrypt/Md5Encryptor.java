/*
 * Computes lowercase hex MD5 digests for files, strings and other objects. encrypt sends a File to
 * hashFile, which streams the file's content into the digest. Any other value is turned into bytes
 * through its string form and passed to hashBytes. Both paths give a 32-character string for the
 * 16-byte digest, or null when hashing fails.
 */
package com.ixletia.base.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Md5Encryptor implements Encryptor {
    /**
     * Lowercase hex digits indexed by nibble value, used by hashBytes.
     */
    static final char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
    /**
     * 多种强类型的MD5字符串
     */
    @Override
    public String encrypt(Object o) {
        // A null argument fails every instanceof test and reaches o.toString(), which throws a
        // NullPointerException.
        if(o instanceof File) {
            File file = (File) o;
            return hashFile(file);
        }else if(o instanceof String) {
            String str = (String) o;
            // getBytes uses the platform default charset, so non-ASCII text hashes according to
            // that charset.
            return hashBytes(str.getBytes());
        }else if(o instanceof Integer ||
                o instanceof Float ||
                o instanceof Double ||
                o instanceof Long) {
            // Boxed numbers are hashed as their decimal text, so Integer 5 hashes the same as the
            // string "5".
            return hashBytes(String.valueOf(o).getBytes());
        }else {
            String str = o.toString();
            return hashBytes(str.getBytes());
        }
    }

    /**
     * 计算文件内容的MD5
     */
    static String hashFile(File file) {
        FileInputStream inputStream = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(file);

            // Reads in 2048-byte chunks so large files are never held in memory at once. Only the
            // length bytes actually read go into the digest.
            byte[] buffer = new byte[2048];
            int length = -1;
            while ((length = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            if(inputStream!=null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 计算字节数组的MD5
     */
    static String hashBytes(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);

            bytes = digest.digest();
            int j = bytes.length;
            char[] str = new char[j*2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 =bytes[i];
                // The byte is widened to an int before the shift, and the mask keeps one nibble.
                // For example, 0xA5 (-91) gives 0xA for the high half and 0x5 for the low half,
                // which produce "a5".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same high-then-low nibble order as hashBytes, so file and byte hashes share one
     * format.
     */
    private static String toHex(byte[] bytes) {
        final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] result = new char[bytes.length * 2];
        int resultIndex = 0;
        for (byte b : bytes) {
            result[resultIndex++] = HEX_DIGITS[(b >>> 4) & 0xf];
            result[resultIndex++] = HEX_DIGITS[b & 0xf];
        }
        return new String(result);
    }

}
