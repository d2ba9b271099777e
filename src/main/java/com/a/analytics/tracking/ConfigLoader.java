/*
 * Fetches the tracking event configuration from the analytics host, turns the JSON reply into
 * ConfigView objects and hands the list to BindingStore. loadConfig runs the steps in order:
 * buildConfigUrl reads the current host and app key from the AgentConfig singleton, HttpUtil.get
 * performs the request, and parseConfigEvents converts the body. A JSON error does not propagate,
 * so BindingStore can receive an empty or partly filled list.
 */
package com.a.analytics.tracking;

import android.content.Context;

import com.sdk.analytics.analytics.AgentConfig;
import com.sdk.analytics.model.ConfigView;
import com.net.http.CommonUtils;
import com.net.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点配置加载器
 * 
 * <p>
 * 用于从服务器加载全埋点配置信息，配置信息包含需要进行上报的埋点事件列表
 * </p>
 *
 */
public class ConfigLoader {
    /**
     * 加载配置
     *
     * @param context 上下文（未使用）
     */
    public static void loadConfig(Context context) {
        //加载配置
        String configUrl = buildConfigUrl(AgentConfig.getInstance().getCurrentHost());
        // configUrl is null when the current host is null or empty, because buildConfigUrl returns
        // null in that case.
        String responseBody = HttpUtil.get(configUrl);
        // The result is never null, so setBindings always gets a list, possibly empty.
        List<ConfigView> configViews = parseConfigEvents(responseBody);
        //设置到BindingStore
        BindingStore.getInstance().setBindings(configViews);
    }

    /**
     * 构建远程获取的配置文件url，参数作为主机地址
     */
    public static String buildConfigUrl(String did) {
        if(!CommonUtils.isNullOrEmpty(did)) {
            StringBuilder builder = new StringBuilder();
            builder.append("http://");
            builder.append(did);
            builder.append("/app/mars/marsconfig/?appkey=");
            builder.append(AgentConfig.getInstance().getAppKey());
            builder.append("&os=android");
            return builder.toString();
        }
        return null;
    }

    /**
     * 解析配置内容
     */
    public static List<ConfigView> parseConfigEvents(String result) {
        List<ConfigView> configViews = new ArrayList<ConfigView>();
        try {
            // A null or empty body skips parsing and yields an empty list.
            if (!CommonUtils.isNullOrEmpty(result)) {
                JSONObject resObj = new JSONObject(result);
                // A reply without an "events" key also yields an empty list.
                if (resObj.has("events")) {
                    JSONArray arr = resObj.getJSONArray("events");
                    for (int i=0; i<arr.length(); i++) {
                        JSONObject eventObj = arr.getJSONObject(i);
                        ConfigView model = new ConfigView();
                        // All seven keys are required: getString and getBoolean throw
                        // JSONException when a key is missing. The throw ends the loop, but events
                        // added before it stay in the returned list.
                        model.setId(eventObj.getString("id"));
                        model.setName(eventObj.getString("name"));
                        model.setPath(eventObj.getString("path"));
                        model.setPk(eventObj.getString("pk"));
                        model.setCurClassName(eventObj.getString("cur_class_name"));
                        model.setAppVersion(eventObj.getString("app_version"));
                        model.setTakeEffect(eventObj.getBoolean("take_effect"));
                        configViews.add(model);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return configViews;
    }
}
