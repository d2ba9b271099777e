/*
 * NetworkError subtype that callers can catch separately for server failures.
 */
package com.ixletia.base.network.error;

public class NetworkServerError extends NetworkError {

    public NetworkServerError(String message) {
        super(message);
    }
}
