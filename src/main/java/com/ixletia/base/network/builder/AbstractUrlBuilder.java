/*
 * Base for builders that turn a URL-declaring entity into a final URL and a request body of type
 * T. parse first resolves the entity's host into mUrl, then calls the subclass's parseBody, which
 * fills placeholders in mUrl and builds the parameters. getUrl and getParameters hold results only
 * after parse has run. Placeholder values are read from the entity's fields by reflection,
 * recursing into fields of non-simple types.
 */
package com.ixletia.base.network.builder;

import com.ixletia.base.network.UrlBuilder;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.UrlDeclaredEntity;

import java.io.File;
import java.lang.reflect.Field;

public abstract class AbstractUrlBuilder<T, E extends UrlDeclaredEntity<T>> implements UrlBuilder<T, E> {

    protected String mUrl;
    private T parameters;

    @Override
    public T getParameters() {
        return parameters;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public void parse(E entity) {

        //check UrlConfiguration first
        mUrl = UrlConfiguration.getElementByName(entity.host());
        //if not have UrlConfiguration mapping, just take originUrl
        if (mUrl == null) {
            mUrl = entity.host();
        }
        // parseBody must run after mUrl is set, because subclasses rewrite placeholders in mUrl
        // while they parse.
        parameters = parseBody(entity);
    }

    protected abstract T parseBody(E entity);

    protected final void injectUrlPlaceHolder(E entity, Field field) throws IllegalAccessException {
        mUrl = replacePlaceHolderWithField(entity, field, mUrl);
    }

    /**
     * Throws if any {{...}} placeholder is still left in mUrl after all fields have been applied.
     */
    protected final void assetUrl() {
        if (UrlPlaceHolderBuilder.urlPlaceHolderPattern.matcher(mUrl).find()) {
            throw new IllegalArgumentException(mUrl + " has " + "{{*}} not been replaced ");
        }
    }

    /**
     * A simple-typed field replaces {{fieldName}} with String.valueOf of its value, so a null
     * String gives "null". Any other non-null value has each of its own declared fields applied
     * recursively, and a null one leaves the URL unchanged.
     */
    protected static String replacePlaceHolderWithField(Object object, Field field, String url) throws IllegalAccessException {

        Class<?> cls = field.getType();
        if (cls.isPrimitive() || cls == String.class || cls == Boolean.class
                || cls == Integer.class || cls == Float.class || cls == Double.class
                || cls == Long.class || cls == Short.class || cls == Character.class
                || cls == byte.class || cls == File.class) {
            url = UrlPlaceHolderBuilder.build(url, field.getName(), String.valueOf(field.get(object)));
        } else {
            Object value = field.get(object);
            if (value != null) {
                url = replacePlaceHolder(value, url);
            }
        }

        return url;
    }

    protected static String replacePlaceHolder(Object object, String url) throws IllegalAccessException {

        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (!field.getName().startsWith("this$") && !field.isSynthetic()) {
                field.setAccessible(true);
                url = replacePlaceHolderWithField(object, field, url);
            }
        }
        return url;
    }
}
