/*
 * Base class for a request description. A subclass names its host and supplies the builder that
 * parses it. It may override the multipart flag, the method and the headers, which Network reads
 * when it connects.
 */
package com.ixletia.base.network;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public abstract class UrlDeclaredEntity<T> implements Serializable {

    public abstract String host();

    /**
     * Network handles only POST, PUT and DELETE specially and sends every other value here as GET.
     */
    public interface HttpMethod {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
        int DEPRECATED_GET_OR_POST = -1;
    }

    /**
     * Returning true makes Network send a multipart request whatever method() returns.
     */
    protected boolean multipart() {
        return false;
    }

    protected int method() {
        return HttpMethod.POST;
    }

    /**
     * Network returns this map from each request's getHeaders, so an override sets every header
     * sent.
     */
    public Map<String, String> getHeaders() {return Collections.emptyMap();}

    /**
     * The builder returned here has its parse method called with this entity before Network reads
     * its URL.
     */
    protected abstract UrlBuilder<T, ? extends UrlDeclaredEntity<T>> builder();

}
