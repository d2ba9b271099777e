package com.ixletia.base.network.volley;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A request whose parameters, when given, go as a url-encoded form body; the response is
 * delivered as text.
 */
public class SinglepartRequest extends StringRequest {

    private final Map<String, String> params;

    public SinglepartRequest(int method, String url, Map<String, String> params,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
