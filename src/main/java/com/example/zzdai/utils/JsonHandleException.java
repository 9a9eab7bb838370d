package com.example.zzdai.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取 JSON 字段：字段不存在、为 null 或（数组、小数）类型不符时返回 null
 */
public class JsonHandleException {

	public static String getStringfromjson(JSONObject json, String key) {
		return json == null || json.isNull(key) ? null : json.optString(key);
	}

	public static JSONArray getArrayfromjson(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	/** 任意类型的字段值 */
	public static Object getObjectfromjson(JSONObject json, String key) {
		return json == null || json.isNull(key) ? null : json.opt(key);
	}

	public static Double getDoublefromjson(JSONObject json, String key) {
		if (json == null || json.isNull(key)) {
			return null;
		}
		double value = json.optDouble(key);
		return Double.isNaN(value) ? null : value;
	}
}
