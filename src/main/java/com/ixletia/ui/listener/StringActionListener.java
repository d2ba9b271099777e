/*
 * Callbacks to accept or reject, each carrying one string argument.
 */
package com.ixletia.ui.listener;

public interface StringActionListener {
    public void onAccept(String arg);
    public void onReject(String arg);
}
