package com.ixletia.base;

/**
 * The server's reply envelope, read with Gson: {"code":0,"message":"..."}. Code 0 is success.
 */
public class BaseResponse {

    private int code = -1;

    private String message;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMessage() {
        return message;
    }
}
