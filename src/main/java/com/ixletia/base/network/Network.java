/*
 * Sends HTTP requests through a Volley queue built on OkHttpStack, turning each UrlDeclaredEntity
 * into a Volley request. A caller creates the shared instance with newInstance and then calls
 * connect. The entity's builder parses the entity into a URL and parameters, and buildRequest
 * picks the request class from the multipart flag and the HTTP method. Results come back through a
 * NetworkFuture or a NetworkListener. buildResponse and buildErrorListener parse bodies into JSON
 * when the listener's type calls for it.
 */
package com.ixletia.base.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.ixletia.base.network.builder.DefaultUrlBuilder;
import com.ixletia.base.network.builder.StringUrlBuilder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.base.network.volley.JsonRequest;
import com.ixletia.base.network.volley.MultipartRequest;
import com.ixletia.base.network.volley.SinglepartRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Network {

    /**
     * Returned by the listener-based connect so callers can cancel the request without holding the
     * Volley request itself.
     */
    public interface Cancelable {
        /**
         * Cancels the request.
         */
        void cancel();

        /**
         * Whether or not the request has been canceled.
         * @return True if the request has been canceled, false otherwise.
         */
        boolean isCanceled();
    }

    /**
     * Holds the shared instance. It is null before newInstance and again after finalizeInstance.
     */
    private static Network INSTANCE;
    private RequestQueue mRequestQueue;
    /**
     * Protected so that RecycledNetwork, in the same package, can build instances with their own
     * queues apart from the shared one.
     */
    protected Network(Context context) {
        if(mRequestQueue!=null) {
            mRequestQueue.stop();
        }
        mRequestQueue = Volley.newRequestQueue(context, new OkHttpStack());
    }

    protected RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Returns null until newInstance has run, so callers must set up first.
     */
    public static Network getInstance() {
        return INSTANCE;
    }

    /**
     * Only the first call creates the instance. Later calls ignore their context until
     * finalizeInstance clears it.
     */
    public static void newInstance(Context context) {
        if(INSTANCE==null) {
            INSTANCE = new Network(context);
        }
    }

    protected void stop() {
        if(mRequestQueue!=null) {
            mRequestQueue.stop();
        }
    }

    /**
     * Stops the queue and clears the shared reference, so the next newInstance builds a new queue.
     */
    public void finalizeInstance() {
        stop();
        INSTANCE = null;
    }

    /**
     * parse must run before getUrl and getParameters, because buildRequest reads both from the
     * builder. The future is passed as both the success listener and the error listener, so it
     * completes with whichever Volley calls.
     */
    public NetworkFuture connect(UrlDeclaredEntity entity) {
        UrlBuilder builder = entity.builder();
        builder.parse(entity);
        String url = builder.getUrl();

        boolean multipart = entity.multipart();
        int method = entity.method();

        Map<String, String> mapHeaders = entity.getHeaders();
        NetworkFuture future = NetworkFuture.newFuture();
        Request request = buildRequest(builder, mapHeaders, multipart, method, future, future);
        if(request!=null) {
            // The request returned by add is stored on the future so that the future can reach the
            // request it waits on.
            request =  mRequestQueue.add(request);
            future.setRequest(request);
        }else {
            // Returns null instead of a future when buildRequest gives no request.
            return null;
        }
        return future;
    }

    /**
     * Same setup as the future-based connect, but results go to listener through the adapters
     * built by buildResponse and buildErrorListener.
     */
    public  Cancelable connect(UrlDeclaredEntity entity, NetworkListener listener) {
        UrlBuilder builder = entity.builder();
        builder.parse(entity);

        boolean multipart = entity.multipart();
        int method = entity.method();

        Map<String, String> mapHeaders = entity.getHeaders();
        Request request = buildRequest(builder, mapHeaders, multipart, method, buildResponse(listener), buildErrorListener(listener));
        Cancelable cancelable;
        if(request!=null) {
            // Cancelling goes straight to the Volley request, and Volley does not deliver
            // responses for cancelled requests.
            cancelable = new Cancelable() {
                @Override
                public void cancel() {
                    request.cancel();
                }

                @Override
                public boolean isCanceled() {
                    return request.isCanceled();
                }
            };
            mRequestQueue.add(request);
        } else {
            return null;
        }
        return cancelable;
    }



    /**
     * Checks conditions in this order: multipart wins whatever the method, then POST, PUT and
     * DELETE. Every other value, including GET, HEAD, PATCH and -1, is sent as GET. Each request
     * overrides getHeaders to return the entity's header map.
     */
    private static Request buildRequest(final UrlBuilder builder, final Map<String, String> mapHeader, boolean multipart,
                                        int method,
                                        Response.Listener listener,
                                        Response.ErrorListener errorListener) {
        String url = builder.getUrl();
        Request request;
        if(multipart) {
            // Multipart requests receive the parameters as a map and keep them out of the URL.
            request = new MultipartRequest(builder.getUrl(), (Map) builder.getParameters(), listener, errorListener) {
                @Override
                public Map<String, String> getHeaders() {
                    return mapHeader;
                }
            };
        }else if(UrlDeclaredEntity.HttpMethod.POST==method){
            // A StringUrlBuilder's parameters are one String, sent as the body of a JsonRequest.
            // Any other builder's map goes to a POST SinglepartRequest.
            if(builder instanceof StringUrlBuilder) {
                request = new JsonRequest(url, (String) builder.getParameters(), listener, errorListener) {
                    @Override
                    public Map<String, String> getHeaders() {
                        return mapHeader;
                    }
                };
            }else {
                request = new SinglepartRequest(Request.Method.POST, url, (Map) builder.getParameters(), listener, errorListener) {
                    @Override
                    public Map<String, String> getHeaders() {
                        return mapHeader;
                    }
                };
            }
        }else if(UrlDeclaredEntity.HttpMethod.PUT==method){
            // Parameters go into the query string and the body is null. "?" is added only if it is
            // missing, so a URL such as /user/info becomes /user/info?id=7 for the map {id=7}.
            if(!url.endsWith("?")) {
                url = url + "?";
            }
            // Only a DefaultUrlBuilder's map can be turned into a query string. Any other builder
            // throws before a request is built.
            if(builder instanceof DefaultUrlBuilder) {
                url += mapToUrlString((Map<String, String>) builder.getParameters(), true);
            }else {
                throw new IllegalArgumentException("GET only support for DefaultUrlBuilder");
            }
            request = new SinglepartRequest(Request.Method.PUT, url, null, listener, errorListener) {
                @Override
                public Map<String, String> getHeaders() {
                    return mapHeader;
                }
            };
        }else if(UrlDeclaredEntity.HttpMethod.DELETE==method) {
            // The same query-string handling as PUT, sent with the DELETE method.
            if(!url.endsWith("?")) {
                url = url + "?";
            }
            if(builder instanceof DefaultUrlBuilder) {
                url += mapToUrlString((Map<String, String>) builder.getParameters(), true);
            }else {
                throw new IllegalArgumentException("GET only support for DefaultUrlBuilder");
            }
            request = new SinglepartRequest(Request.Method.DELETE, url, null, listener, errorListener) {
                @Override
                public Map<String, String> getHeaders() {
                    return mapHeader;
                }
            };
        }else {
            // The fallback path puts the parameters in the query string exactly as PUT does.
            if(!url.endsWith("?")) {
                url = url + "?";
            }
            if(builder instanceof DefaultUrlBuilder) {
                url += mapToUrlString((Map<String, String>) builder.getParameters(), true);
            }else {
                throw new IllegalArgumentException("GET only support for DefaultUrlBuilder");
            }
            request = new SinglepartRequest(Request.Method.GET, url, null, listener, errorListener) {
                @Override
                public Map<String, String> getHeaders() {
                    return mapHeader;
                }
            };
        }
        // Logs the final URL, which for query-based methods includes the encoded parameters.
        if(!TextUtils.isEmpty(url)) {
            Log.d("接口请求地址", url);
        }
        return request;
    }

    /**
     * The listener's adapter class decides how the body is parsed. A parse failure is reported
     * through onError with the parser's message. With a null listener the response is dropped.
     */
    private static Response.Listener<String> buildResponse(final NetworkListener listener) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(listener!=null) {
                    if(listener instanceof NetworkListener.JsonListener) {
                        try {
                            listener.onSuccess(new JSONObject(response));
                        } catch (JSONException e) {
                            listener.onError(new NetworkError(e.getMessage()));
                        }
                    }else if(listener instanceof NetworkListener.JsonArrayListener) {
                        try {
                            listener.onSuccess(new JSONArray(response));
                        } catch (JSONException e) {
                            listener.onError(new NetworkError(e.getMessage()));
                        }
                    } else {
                        listener.onSuccess(response);
                    }
                }

            }
        };
    }

    /**
     * 网络请求失败，回调方法
     */
    private static Response.ErrorListener buildErrorListener(final NetworkListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An auth failure carries a body, which is decoded with the charset from the
                // response headers. If that charset isn't supported, the platform default is used.
                if(error instanceof AuthFailureError && listener != null) {//登录密码判错
                    String jsonString;
                    try {
                        jsonString = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                    } catch (UnsupportedEncodingException e) {
                        jsonString = new String(error.networkResponse.data);
                    }
                    // The body is parsed the same way as on success, but delivered through
                    // onAuthFail. A body that fails to parse goes to onError instead.
                    if(listener instanceof NetworkListener.JsonListener) {
                        try {
                            listener.onAuthFail(new JSONObject(jsonString));
                        } catch (JSONException e) {
                            listener.onError(new NetworkError(e.getMessage()));
                        }
                    }else if(listener instanceof NetworkListener.JsonArrayListener) {
                        try {
                            listener.onAuthFail(new JSONArray(jsonString));
                        } catch (JSONException e) {
                            listener.onError(new NetworkError(e.getMessage()));
                        }
                    }else {
                        listener.onAuthFail(jsonString);
                    }
                }else {
                    if(listener!=null) {
                        // Each Volley error becomes a library error that keeps Volley's message:
                        // TimeoutError becomes NetworkTimeoutError, ServerError becomes
                        // NetworkServerError, and anything else becomes NetworkError. With a null
                        // listener every error, including auth failures, is dropped.
                        if(error instanceof TimeoutError) {
                            listener.onError(new NetworkTimeoutError(error.getMessage()));
                        }else if(error instanceof ServerError){
                            listener.onError(new NetworkServerError(error.getMessage()));
                        }else {
                            listener.onError(new NetworkError(error.getMessage()));
                        }
                    }
                }
            }
        };
    }

    /**
     * Nested maps are stored as JSON text, not as nested objects. For example, {a={b=1}} becomes
     * {"a":"{\"b\":1}"}. Any entry whose put throws is skipped without notice.
     */
    static JSONObject mapToJson(final Map<String, Object> map) {
        JSONObject loc_json = new JSONObject();
        for(Map.Entry<String, Object> e : map.entrySet()) {
            Object value = e.getValue();
            try {
                if(value instanceof Map) {
                    JSONObject value_json = mapToJson((Map<String, Object>) value);
                    loc_json.put(e.getKey(), value_json.toString());
                }else {
                    loc_json.put(e.getKey(), value);
                }
            }catch(Exception ex) {}
        }
        return loc_json;
    }

    /**
     * Uses form encoding in UTF-8, so a space becomes "+". If UTF-8 were unsupported, the input
     * would be returned unchanged.
     */
    private static String encodeUrlValue(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return s;
        }
    }

    /**
     * isFirst controls the leading separator: true gives "a=1&b=x+y" for {a=1, b="x y"}, and false
     * would start with "&". Keys are not encoded, values pass through String.valueOf so null
     * becomes "null", and the order follows the map's iteration order.
     */
    static String mapToUrlString(final Map<String, String> map, Boolean isFirst) {
        StringBuffer loc_strBuf = new StringBuffer();
        for(Map.Entry<String, String> e : map.entrySet()) {
            Object value = e.getValue();
            if(value instanceof Map) {
                // A nested map is flattened into the same query string, not prefixed with its key.
                String value_str = mapToUrlString((Map<String, String>) value, isFirst);
                loc_strBuf.append(value_str);
            }else {
                if(!isFirst) {
                    loc_strBuf.append("&");
                }else {
                    isFirst = false;
                }
                loc_strBuf.append(e.getKey());
                loc_strBuf.append("=");
                loc_strBuf.append(encodeUrlValue(String.valueOf(e.getValue())));
            }
        }
        return loc_strBuf.toString();
    }

}
