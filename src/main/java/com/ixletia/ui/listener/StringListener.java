/*
 * Single callback that delivers one string result.
 */
package com.ixletia.ui.listener;

public interface StringListener {
    public void onResult(String arg);
}
