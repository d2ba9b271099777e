/*
 * Checks that the MD5 encryptor from EncryptFactory gives a fixed hex digest for "password". It
 * also checks that the number 123 hashes like the string "123", and that a file hashes like its
 * contents.
 */
package com.ixletia.base.encrypt;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class Md5EncryptorTest {
    private final Encryptor md5 = EncryptFactory.create(EncryptFactory.EncryptStyle.MD5);

    @Test
    public void hashesStringsNumbersAndFilesAlike() throws Exception {
        assertEquals("5f933566e6a228758725650790720349", md5.encrypt("password"));
        assertEquals(md5.encrypt("123"), md5.encrypt(123));
        File file = File.createTempFile("md5", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("password".getBytes());
        }
        assertEquals(md5.encrypt("password"), md5.encrypt(file));
        file.delete();
    }
}
