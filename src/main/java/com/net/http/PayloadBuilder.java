/*
 * Builds the JSON strings the SDK reports, each an object with "method", a millisecond "timestamp"
 * and a nested "data" object. buildPageReport is the largest: it adds optional device fields, the
 * screenshot string, screen resolution, the activity's simple class name and one entry per
 * ClickViewInfo. Each JSON builder catches any exception, prints it and returns null, so callers
 * must handle a null result. buildConfigViewMap gives a ConfigView's name and id as a map instead
 * of JSON.
 */
package com.net.http;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.List;

import com.sdk.analytics.analytics.AgentConfig;
import com.sdk.analytics.model.ClickViewInfo;
import com.sdk.analytics.model.ConfigView;
import org.json.JSONArray;
import org.json.JSONObject;

public class PayloadBuilder {
	
	/**
	 * With collectDeviceInfo false the data object lacks appkey and all device fields, keeping
	 * only ctime, screenshot, resolution, class name and the element list.
	 */
	public static String buildPageReport(Activity activity, List<ClickViewInfo> viewInfos, String methodId, String screenshot, boolean collectDeviceInfo){
		try {
			JSONObject pageObject = new JSONObject();
			pageObject.put("method", methodId);
			pageObject.put("timestamp", System.currentTimeMillis());
			JSONObject dataObject = new JSONObject();
			if(collectDeviceInfo){
				dataObject.put("appkey", AgentConfig.getInstance().getAppKey());
				dataObject.put("os", "android");
				dataObject.put("os_version", DeviceInfo.osVersion);
				dataObject.put("dev", DeviceInfo.device);
				// The SSID comes straight from WifiInfo, so it may carry the quotes the platform
				// puts around it.
				dataObject.put("wifi_ssid", getWifiSsid(activity));
				dataObject.put("app_version", DeviceInfo.appVersion);
			}
			dataObject.put("ctime", System.currentTimeMillis());
			dataObject.put("screenshot", screenshot);
			
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			
			// Uses the default display's metrics, giving for example "1080*1920".
			dataObject.put("resolution", screenWidth + "*" + screenHeight);
			dataObject.put("cur_class_name", activity.getClass().getSimpleName());
			JSONArray elementList = new JSONArray();
			// An empty list gives an empty element_list; a null list throws and the whole report
			// becomes null.
			for(int i = 0; i < viewInfos.size(); i++){
				JSONObject clickInfoObject = new JSONObject();
				ClickViewInfo clickViewInfo = viewInfos.get(i);
				clickInfoObject.put("element_id", clickViewInfo.elementId);
				clickInfoObject.put("element_x", clickViewInfo.elementX);
				clickInfoObject.put("element_y", clickViewInfo.elementY);
				clickInfoObject.put("element_width", clickViewInfo.elementWidth);
				clickInfoObject.put("element_height", clickViewInfo.elementHeight);
				clickInfoObject.put("element_alpha", clickViewInfo.elementAlpha);
				clickInfoObject.put("element_visible", clickViewInfo.elementVisible);
				List<String> path = clickViewInfo.elementPath;
				StringBuffer pathBuffer = new StringBuffer();
				// Joins segments with "/" and no leading or trailing slash:
				// ["DecorView","LinearLayout","Button"] gives "DecorView/LinearLayout/Button", and
				// an empty path gives "".
				for(int j = 0; j < path.size(); j++){
					if(j == path.size() - 1){
						pathBuffer.append(path.get(j));
					}else{
						pathBuffer.append(path.get(j) + "/");
					}
				}
				clickInfoObject.put("element_path", pathBuffer.toString());
				elementList.put(clickInfoObject);
			}
			dataObject.put("element_list", elementList);
			pageObject.put("data", dataObject);
			return pageObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Unlike buildPageReport, the app key is always included, and data holds only the ConfigView's
	 * id as element_id and its name.
	 */
	public static String buildConfigViewReport(Activity activity,ConfigView configView, String methodId, ClickViewInfo clickViewInfo){
		try {
			JSONObject reportObject = new JSONObject();
			reportObject.put("method", methodId);
			reportObject.put("timestamp", System.currentTimeMillis());
			JSONObject dataObject = new JSONObject();
			
			dataObject.put("appkey", AgentConfig.getInstance().getAppKey());
			dataObject.put("element_id", configView.getId());
			dataObject.put("name", configView.getName());
			reportObject.put("data", dataObject);
			return reportObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	/**
	 * Exceptions from the system service are not caught here; inside buildPageReport they end in
	 * that method's null result.
	 */
	public static String getWifiSsid(Activity activity){
		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}
	
	
	/**
	 * Map keys are "name" and "id", not "element_id" as in the JSON report.
	 */
	public static HashMap<String, Object> buildConfigViewMap(Activity activity,ConfigView configView, ClickViewInfo clickViewInfo){
		HashMap<String, Object> clickInfoMap = new HashMap<>();
		clickInfoMap.put("name", configView.getName());
		clickInfoMap.put("id", configView.getId());
		return clickInfoMap;
	}
	
	/**
	 * Smallest report form: data carries only the app key.
	 */
	public static String buildSimpleReport(String methodId){
		try {
			JSONObject pageObject = new JSONObject();
			pageObject.put("method", methodId);
			pageObject.put("timestamp", System.currentTimeMillis());
			JSONObject dataObject = new JSONObject();
			dataObject.put("appkey", AgentConfig.getInstance().getAppKey());
			pageObject.put("data", dataObject);
			return pageObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
}
