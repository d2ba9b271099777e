/*
 * Turns an entity into a URL and parameters. parse must run before getUrl and getParameters.
 */
package com.ixletia.base.network;

import android.support.annotation.Keep;

@Keep
public interface UrlBuilder<T, E extends UrlDeclaredEntity<T>> {
    String getUrl();
    void parse(E entity);
    T getParameters();
}
