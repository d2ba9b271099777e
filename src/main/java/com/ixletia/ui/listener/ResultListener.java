/*
 * Generic single callback that delivers one result object of type T.
 */
package com.ixletia.ui.listener;

public interface ResultListener<T> {
    public void onResult(T obj);
}
