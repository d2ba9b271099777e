/*
 * Encrypts and decrypts whole files with AES in CBC mode and PKCS5 padding, using a key built from
 * the static key string. Both file methods stream the source through a CipherOutputStream in
 * 1024-byte chunks, and both get their Cipher from createCipher. The two fields are read each time
 * a cipher is created, so changing key affects every later call.
 */
package com.ixletia.base.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesFileCipher {

	public static String password = "PASSWORD_PLACEHOLDER";
	public static String key = "REPLACE_WITH_KEY";

	/**
	 * Returns targetFiles on success. If any step throws, the finally block still closes both raw
	 * streams and the exception reaches the caller, so no return value is produced.
	 */
	public static File decryptFile(File srcFiles, File targetFiles)
			throws IOException {
		File saveFile = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			Cipher cipher = createCipher(Cipher.DECRYPT_MODE );
			is = new FileInputStream(srcFiles);
			os = new FileOutputStream(targetFiles);
			CipherOutputStream out = new CipherOutputStream(os, cipher);
			byte[] buf = new byte[1024 ];
			int r;
			while ((r = is.read(buf)) >= 0 )
				out.write(buf, 0, r);
			// Closing the cipher stream runs the cipher's final step, which handles the last
			// padded block. Without this close the output would be missing its tail.
			out.close();
			saveFile = targetFiles;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return saveFile;
	}

	/**
	 * Writes srcFile encrypted with the same cipher settings that decryptFile reads.
	 */
	public static File encryptFile(File srcFile, File targetFile) throws IOException {
		// Closing out in the inner finally flushes the final padded block even if a read fails
		// partway. The outer finally then closes the input.
		InputStream is = new FileInputStream(srcFile);
		try {
			OutputStream out = new CipherOutputStream(new FileOutputStream(targetFile), createCipher(Cipher.ENCRYPT_MODE));
			try {
				byte[] buf = new byte[1024];
				int r;
				while ((r = is.read(buf)) >= 0)
					out.write(buf, 0, r);
			} finally {
				out.close();
			}
		} finally {
			is.close();
		}
		return targetFile;
	}

	public static Cipher createCipher(int opmode) {
		Cipher cls = null;
		try {
			byte[] keys = key.getBytes();
			// The key bytes are copied into a fixed 16-byte AES-128 key. A shorter key is padded
			// with zero bytes, and a longer one is cut. For example, a 10-byte key leaves six
			// trailing zeros.
			byte[] keysb = new byte[16 ];
			for (int i = 0; i < keys.length && i < keysb.length; i++) {
				keysb[i] = keys[i];
			}
			SecretKeySpec secretKeySpec = new SecretKeySpec(keysb, "AES" );
			// the IV reuses the raw key bytes
			IvParameterSpec iv = new IvParameterSpec(keys);

			cls = Cipher.getInstance("AES/CBC/PKCS5Padding" );
			cls.init(opmode, secretKeySpec, iv);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Every failure is rethrown as an unchecked IllegalStateException, so callers never
			// handle checked crypto exceptions. The catch of Exception also covers errors raised
			// by init.
			throw new IllegalStateException(e);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		} catch (InvalidKeyException e) {  
			e.printStackTrace();
			throw new IllegalStateException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		return cls;
	}

}
