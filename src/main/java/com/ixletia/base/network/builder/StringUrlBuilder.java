/*
 * Builds a JSON string body from an entity's declared fields, after fields marked
 * RestfulUrlPlaceHolder have been written into the URL. If the entity reports a JSON array or
 * object body, the first non-placeholder field alone becomes the body. Otherwise each field
 * becomes a key in one JSONObject. The result is an empty string when there is no body field or
 * when a JSONException occurs.
 */
package com.ixletia.base.network.builder;

import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.entity.UrlDeclaredBaseJsonEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUrlBuilder
        extends AbstractUrlBuilder<String, UrlDeclaredBaseJsonEntity> {

    @Override
    protected String parseBody(UrlDeclaredBaseJsonEntity entity) {

        JSONObject body = null;
        String json = null;
        Gson gson = new GsonBuilder().create();
        try {
            Field[] fields = entity.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (!field.getName().startsWith("this$") && !field.isSynthetic()) {
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(RestfulUrlPlaceHolder.class)) {
                        injectUrlPlaceHolder(entity, field);
                    } else {
                        // In this mode later body fields are ignored, because json is set only
                        // while it is still null.
                        if (entity.isJsonArray() || entity.isJsonObject()) {
                            // the first body field becomes the whole json body
                            if (json == null) {
                                Class<?> cls = field.getType();
                                if (cls == JSONArray.class || cls == JSONObject.class) {
                                    // JSON types keep their own text, and any other type is
                                    // serialized by Gson.
                                    json = field.get(entity).toString();
                                } else {
                                    json = gson.toJson(field.get(entity));
                                }
                            }
                        } else {
                            if (body == null) {
                                body = new JSONObject();
                            }
                            Class<?> cls = field.getType();
                            // Simple values and JSON types are stored as they are. Other types are
                            // stored as a Gson string, so a nested object appears as a quoted JSON
                            // string inside the body, not as a nested object.
                            if (cls.isPrimitive() || cls == String.class
                                    || cls == Boolean.class
                                    || cls == Integer.class
                                    || cls == Float.class
                                    || cls == Double.class
                                    || cls == byte.class
                                    || cls == JSONObject.class
                                    || cls == JSONArray.class) {
                                body.put(field.getName(), field.get(entity));
                            } else {
                                body.put(field.getName(), gson.toJson(field.get(entity)));
                            }
                        }
                    }
                }
            }

            if (body != null) {
                json = body.toString();
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // A JSON failure returns early, before assetUrl runs, so leftover placeholders go
            // unchecked in that case.
            return "";
        }
        assetUrl();
        return json == null ? "" : json;
    }
}
