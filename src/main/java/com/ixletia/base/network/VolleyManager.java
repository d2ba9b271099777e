/*
 * A lazily created singleton that tags Volley requests and passes them to the request queue held
 * by Network, or cancels queued requests by tag. It also exposes one shared Gson instance
 * statically for callers.
 */
package com.ixletia.base.network;

import com.android.volley.Request;
import com.google.gson.Gson;

public class VolleyManager {
    private static final String TAG = "VolleyManager";
    public static Gson sGson = new Gson();
    private static VolleyManager mInstance = null;

    public static synchronized VolleyManager getInstance() {
        if (mInstance == null) {
            mInstance = new VolleyManager();
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req, Object tag) {
        // set the default tag if tag is null
        req.setTag(tag == null ? TAG : tag);
        Network network = Network.getInstance();
        if (network != null && network.getRequestQueue() != null) {
            network.getRequestQueue().add(req);
        }
    }

    public void cancelPendingRequests(Object tag) {
        Network network = Network.getInstance();
        if (network != null && network.getRequestQueue() != null) {
            network.getRequestQueue().cancelAll(tag);
        }
    }

}
