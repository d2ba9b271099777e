/*
 * Generic single callback that delivers one selected object of type T.
 */
package com.ixletia.ui.listener;

public interface SelectListener<T> {
    public void onSelect(T obj);
}
