/*
 * Generic result callbacks that deliver either one value of type T or an error message.
 */
package com.ixletia.ui.listener;

public interface ValueErrorListener<T> {
    public void onValue(T result);
    public void onError(String error);
}
