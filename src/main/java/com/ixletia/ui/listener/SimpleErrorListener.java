/*
 * Outcome callbacks: success with no value, or failure with an error message.
 */
package com.ixletia.ui.listener;

public interface SimpleErrorListener {
    public void onSuccess();
    public void onError(String error);
}
