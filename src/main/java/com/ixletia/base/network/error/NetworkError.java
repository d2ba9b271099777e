/*
 * Checked base exception for network failures that carries only a message.
 */
package com.ixletia.base.network.error;

public class NetworkError extends Exception {

    public NetworkError(String message) {
        super(message);
    }
}
