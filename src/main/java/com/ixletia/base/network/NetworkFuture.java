package com.ixletia.base.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;

/**
 * Blocking result of Network.connect(entity): get() waits for the response text, or throws an
 * ExecutionException holding the VolleyError. Not for the main thread, which delivers responses.
 */
public class NetworkFuture implements Response.Listener<String>, Response.ErrorListener {

    private final RequestFuture<String> future = RequestFuture.newFuture();

    public static NetworkFuture newFuture() {
        return new NetworkFuture();
    }

    public void setRequest(Request<?> request) {
        future.setRequest(request);
    }

    @Override
    public void onResponse(String response) {
        future.onResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        future.onErrorResponse(error);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    public String get() throws InterruptedException, ExecutionException {
        return future.get();
    }
}
