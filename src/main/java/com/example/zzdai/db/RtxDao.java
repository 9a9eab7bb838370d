package com.example.zzdai.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 省份与城市表（assets/city.db）：每行为 id（Integer）与 name（String），按 id 排序
 */
public class RtxDao {
	private final SQLiteDatabase database;

	/** 需先调用 AssetsDatabaseManager.initManager */
	public RtxDao(Context context) {
		database = AssetsDatabaseManager.getManager().getDatabase("city.db");
	}

	/** 全部省份 */
	public ArrayList<HashMap<String, Object>> selectProvice() {
		return rows(database.rawQuery("SELECT id, name FROM province ORDER BY id", null));
	}

	/** 一个省份的城市 */
	public ArrayList<HashMap<String, Object>> selectCity(int provinceId) {
		return rows(database.rawQuery("SELECT id, name FROM city WHERE province_id = ? ORDER BY id",
				new String[] { String.valueOf(provinceId) }));
	}

	/** 全部城市 */
	public ArrayList<HashMap<String, Object>> selectCityInfo() {
		return rows(database.rawQuery("SELECT id, name FROM city ORDER BY id", null));
	}

	private static ArrayList<HashMap<String, Object>> rows(Cursor cursor) {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		while (cursor.moveToNext()) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("id", cursor.getInt(0));
			row.put("name", cursor.getString(1));
			rows.add(row);
		}
		cursor.close();
		return rows;
	}
}
