/*
 * Single callback that sets a string value for a key, with an untyped extra.
 */
package com.ixletia.ui.listener;

public interface KeyValueListener {
    public void onValueSet(String key, String value, Object extra);
}
