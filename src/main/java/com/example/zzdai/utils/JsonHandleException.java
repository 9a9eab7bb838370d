package com.example.zzdai.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取 JSON 字段：字段不存在、为 null 或类型不符时返回 null
 */
public class JsonHandleException {

	public static String getStringfromjson(JSONObject json, String key) {
		return json == null || json.isNull(key) ? null : json.optString(key);
	}

	public static JSONArray getArrayfromjson(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	public static JSONObject getObjectfromjson(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static Double getDoublefromjson(JSONObject json, String key) {
		if (json == null || json.isNull(key)) {
			return null;
		}
		double value = json.optDouble(key);
		return Double.isNaN(value) ? null : value;
	}
}
