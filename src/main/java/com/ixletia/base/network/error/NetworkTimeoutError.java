/*
 * NetworkError subtype that callers can catch separately for timeouts.
 */
package com.ixletia.base.network.error;

public class NetworkTimeoutError extends NetworkError {

    public NetworkTimeoutError(String message) {
        super(message);
    }
}
