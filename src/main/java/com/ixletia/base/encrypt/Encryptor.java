/*
 * Turns an object of type T into a string form.
 */
package com.ixletia.base.encrypt;

public interface Encryptor<T> {
    String encrypt(T object);
}
