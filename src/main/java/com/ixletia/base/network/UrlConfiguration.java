/*
 * Loads URL templates from the app's assets into a static table that maps names to URLs. Domain
 * values come from domain.properties. For each entry in url_config.properties, every domain key is
 * replaced by its value through UrlPlaceHolderBuilder, and the result is stored under the entry's
 * name. loadUrlConfiguration must run before getElementByName.
 */
package com.ixletia.base.network;

import android.content.Context;
import android.text.TextUtils;

import com.ixletia.base.network.builder.UrlPlaceHolderBuilder;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UrlConfiguration {

    private static final String DEBUG_CHOOSE_HTTP_URL = "debug_choose_http_url";
    private static final String PREF_NAME_USER = "pref_user";

    /**
     * Null until the first load. Each load replaces it with a new map.
     */
    private static Map<String, String> map;

    public static void loadUrlConfiguration(Context context) {
        Map<String, String> urlMap = new HashMap<>();
        // The map is created before any asset is read. An IOException therefore leaves it empty,
        // and getElementByName then returns null instead of throwing.
        map = new HashMap<>();
        Properties domainProperties = new Properties();
        Properties urlProperties = new Properties();
        try {
            // Each asset stream is closed by try-with-resources. A missing asset throws
            // IOException, which stops all later loading.
            try (InputStream in = context.getAssets().open("domain.properties")) { domainProperties.load(in); }
            try (InputStream in = context.getAssets().open("url_config.properties")) { urlProperties.load(in); }
            if("domain.properties".equals("domain_debuglocal.properties")){
                String propertiesBeanString = context.getSharedPreferences(PREF_NAME_USER, Context.MODE_PRIVATE).getString("debug_yourself_http_url", "");
                if (TextUtils.isEmpty(propertiesBeanString)){
                    try (InputStream in = context.getAssets().open("domain_debug.properties")) { domainProperties.load(in); }
                    loadProperties(domainProperties, urlMap, null);
                    loadProperties(urlProperties, map, urlMap);
                    return;
                }else {
                    PropertiesBean propertiesBean = new Gson().fromJson(propertiesBeanString, PropertiesBean.class);
                    urlMap.put("chat", propertiesBean.getChat());
                    urlMap.put("chatLogin", propertiesBean.getChatLogin());
                    urlMap.put("base", propertiesBean.getBase());
                    urlMap.put("update", propertiesBean.getUpdate());
                    urlMap.put("exam", propertiesBean.getExam());
                    urlMap.put("crash", propertiesBean.getCrash());
                    urlMap.put("statics", propertiesBean.getStatics());
                    urlMap.put("h5", propertiesBean.getH5());
                    urlMap.put("device", propertiesBean.getDevice());
                    urlMap.put("partyPay", propertiesBean.getPartyPay());
                }
            }else {
                // Domain entries are copied as written, with no substitution.
                loadProperties(domainProperties, urlMap, null);
            }
            // URL entries are stored with every domain placeholder replaced.
            loadProperties(urlProperties, map, urlMap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each property, every pair in sourceMap is applied to the value in turn, so one value can
     * hold several placeholders. A null sourceMap copies values unchanged, and an existing key in
     * targetMap is overwritten.
     */
    static void loadProperties(Properties properties,
                               Map<String, String> targetMap, Map<String, String> sourceMap) {
        Enumeration<?> keys = properties.propertyNames();
        while(keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = properties.getProperty(key);
            if(sourceMap != null) {
                for(Map.Entry<String, String> kv : sourceMap.entrySet()) {
                    value = UrlPlaceHolderBuilder.build(value, kv.getKey(), kv.getValue());
                }
            }
            targetMap.put(key, value);
        }
    }

    /**
     * Returns null for a name not found in url_config.properties.
     */
    public static String getElementByName(String name) {
        assertMap();
        return map.get(name);
    }


    static void assertMap() {
        if(map == null) {
            // Thrown only when no load has run. After a failed load the map exists but is empty.
            throw new RuntimeException("should loadUrlConfiguration(context) first");
        }
    }
}
