/*
 * Holds a server reply; code defaults to -1 and message to empty.
 */
package com.ixletia.remote;

import java.io.Serializable;

public class ServerResult implements Serializable {
    public int code = -1;
    public String message = "";
    public String response;
}
