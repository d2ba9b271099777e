/*
 * Sends a JSON text as a POST body through Volley and turns the raw response bytes into a String.
 * The String is decoded with the charset the response headers name.
 */
package com.ixletia.base.network.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * POST with a JSON text body (application/json, UTF-8); the response is delivered as text.
 */
public class JsonRequest extends com.android.volley.toolbox.JsonRequest<String> {

    public JsonRequest(String url, String jsonBody, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonBody, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // With no charset in Content-Type, parseCharset returns PROTOCOL_CHARSET. A charset
            // name the platform does not support throws here, and the bytes are decoded with the
            // platform default instead.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // The cache headers are parsed, so Volley can cache this text like any other response.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
