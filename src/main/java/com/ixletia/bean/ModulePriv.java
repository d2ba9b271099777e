/*
 * Holds a tag ID, a privilege value string and an availability flag, and builds a small JSON body
 * holding just the first two.
 */
package com.ixletia.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ModulePriv implements Serializable {
	private String tagID;
	private String privValue;
	private boolean available;
	public String getTagID() {
		return tagID;
	}
	public void setTagID(String tagID) {
		this.tagID = tagID;
	}
	public String getPrivValue() {
		return privValue;
	}
	public void setPrivValue(String privValue) {
		this.privValue = privValue;
	}
	public boolean isAvailable() {
		return available;
	}
	public void setAvailable(boolean available) {
		this.available = available;
	}
	
	/**
	 * Returns an object with tagID and privValue; a null argument drops its key, and any exception
	 * yields null.
	 */
	public static JSONObject setJsonObject(String tagID, String privValue){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("tagID", tagID);
			jsonObject.put("privValue", privValue);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return jsonObject;
	}
}
