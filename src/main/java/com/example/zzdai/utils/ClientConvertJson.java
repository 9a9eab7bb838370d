package com.example.zzdai.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表翻页的请求体（各列表相同）：type 1 取 id 之上（更新）的记录，0 取 id 之下（更早）的记录，num 为条数
 */
public class ClientConvertJson {

	/** 企业直投列表 */
	public JSONObject CompanyIdCovertJson(int type, int id, int num) {
		return page(type, id, num);
	}

	/** 散标与智智理财列表 */
	public JSONObject CommonIdCovertJson(int type, int id, int num) {
		return page(type, id, num);
	}

	/** 资金记录、公告等其余列表 */
	public JSONObject SiteIdCovertJson(int type, int id, int num) {
		return page(type, id, num);
	}

	private static JSONObject page(int type, int id, int num) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("id", id);
			json.put("num", num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
