/*
 * Defines the callback contract for Network's listener-based connect, generic in the body type:
 * String, JSONObject or JSONArray. Network checks which abstract adapter a listener extends to
 * decide whether to parse the body as a JSON object, a JSON array or plain text. Each adapter
 * sends onAuthFail and onFail on to onError, so a subclass only needs to handle success and error.
 */
package com.ixletia.base.network;

import com.ixletia.base.network.error.NetworkError;

import org.json.JSONArray;
import org.json.JSONObject;

public interface NetworkListener<T> {

    public interface Cancelable {
        public void cancel();
    }

    /**
     * The auth-failure body is replaced by a fixed "auth failed" message, so subclasses that need
     * the body must override onAuthFail.
     */
    public abstract class StringListener implements NetworkListener<String> {

        @Override
        public abstract void onSuccess(String o);

        @Override
        public void onAuthFail(String o) {
            onError(new NetworkError("auth failed"));
        }

        @Override
        public void onFail(String o) {
            onError(new NetworkError(o));
        }

        @Override
        public abstract void onError(NetworkError error);
    }

    /**
     * onFail reports the object's JSON text as the error message.
     */
    public abstract class JsonListener implements NetworkListener<JSONObject> {

        @Override
        public abstract void onSuccess(JSONObject o);

        @Override
        public void onAuthFail(JSONObject o) {
            onError(new NetworkError("auth failed"));
        }

        @Override
        public void onFail(JSONObject o) {
            onError(new NetworkError(o.toString()));
        }

        @Override
        public abstract void onError(NetworkError error);

    }

    /**
     * Works like JsonListener, but Network parses the body as a JSONArray.
     */
    public abstract class JsonArrayListener implements NetworkListener<JSONArray> {

        @Override
        public abstract void onSuccess(JSONArray o);

        @Override
        public void onAuthFail(JSONArray o) {
            onError(new NetworkError("auth failed"));
        }

        @Override
        public void onFail(JSONArray o) {
            onError(new NetworkError(o.toString()));
        }

        @Override
        public abstract void onError(NetworkError error);
    }

    void onSuccess(T o);

    void onFail(T o);

    void onError(NetworkError error);

    /**
     * Network calls this with the body of an AuthFailureError, converted to the listener's type.
     */
    void onAuthFail(T o);
}
