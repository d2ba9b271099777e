/*
 * Builds a flat string map of request parameters from an entity's declared fields by reflection.
 * Fields marked RestfulUrlPlaceHolder fill URL placeholders instead of entering the map. Values of
 * non-simple types are flattened into the same map through injectObject, which walks their own
 * fields.
 */
package com.ixletia.base.network.builder;

import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.entity.UrlDeclaredBaseStringEntity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DefaultUrlBuilder
        extends AbstractUrlBuilder<Map<String, String>, UrlDeclaredBaseStringEntity> {

    @Override
    protected Map<String, String> parseBody(UrlDeclaredBaseStringEntity entity) {

        Map<String, String> map = new HashMap<>();
        try {

            Field[] fields = entity.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (!field.getName().startsWith("this$") && !field.isSynthetic()) {
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(RestfulUrlPlaceHolder.class)) {
                        injectUrlPlaceHolder(entity, field);
                    } else {
                        injectField(entity, field, map);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure is only logged, so the map may be partial, and assetUrl still runs
            // after it.
            e.printStackTrace();
        }

        assetUrl();
        return map;
    }

    /**
     * Simple types are stored as name to String.valueOf(value) under the field's bare name. A
     * nested field with the same name as an earlier one overwrites that entry. For example, an
     * object field holding id=5 adds "id" -> "5" to the map.
     */
    static void injectField(Object object, Field field, Map<String, String> map)
            throws IllegalAccessException {

        Class<?> cls = field.getType();
        if (cls.isPrimitive() || cls == String.class || cls == Boolean.class
                || cls == Integer.class || cls == Float.class || cls == Double.class
                || cls == Long.class || cls == Short.class || cls == Character.class
                || cls == byte.class || cls == File.class) {
            map.put(field.getName(), String.valueOf(field.get(object)));
        } else {
            injectObject(field.get(object), map);
        }
    }

    static void injectObject(Object object, Map<String, String> map) throws IllegalAccessException {

        if (object == null) {
            return;
        }

        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (!field.getName().startsWith("this$")) {
                field.setAccessible(true);
                injectField(object, field, map);
            }
        }
    }
}
