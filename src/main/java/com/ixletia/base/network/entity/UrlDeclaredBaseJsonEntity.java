/*
 * Base for entities whose body is a JSON string built by StringUrlBuilder.
 */
package com.ixletia.base.network.entity;

import com.ixletia.base.network.UrlBuilder;
import com.ixletia.base.network.UrlDeclaredEntity;
import com.ixletia.base.network.builder.StringUrlBuilder;

public abstract class UrlDeclaredBaseJsonEntity
        extends UrlDeclaredEntity<String> {

    @Override
    protected UrlBuilder<String, ? extends UrlDeclaredEntity<String>> builder() {
        return new StringUrlBuilder();
    }

    @Override
    public abstract String host();

    /**
     * If either flag is overridden to return true, the first body field becomes the whole JSON
     * body instead of a keyed object.
     */
    public boolean isJsonArray() {
        return false;
    }

    public boolean isJsonObject() {
        return false;
    }
}
