/*
 * Single callback that passes a string key with an untyped Object value.
 */
package com.ixletia.ui.listener;

public interface KeyObjectListener {
    public void onKeyValue(String key, Object obj);
}
