/*
 * Base for entities sent as a flat map of string parameters, built by DefaultUrlBuilder from their
 * fields, and never sent as multipart.
 */
package com.ixletia.base.network.entity;

import android.support.annotation.Keep;

import com.ixletia.base.network.UrlBuilder;
import com.ixletia.base.network.UrlDeclaredEntity;
import com.ixletia.base.network.builder.DefaultUrlBuilder;

import java.util.Map;

@Keep
public abstract class UrlDeclaredBaseStringEntity
        extends UrlDeclaredEntity<Map<String, String>> {

    @Override
    protected UrlBuilder<Map<String, String>, ? extends UrlDeclaredEntity<Map<String, String>>> builder() {
        return new DefaultUrlBuilder();
    }

    @Override
    protected boolean multipart() {
        return false;
    }

    @Override
    public abstract String host();

    @Override
    public Map<String, String> getHeaders() {
        return super.getHeaders();
    }
}
