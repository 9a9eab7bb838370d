package com.example.zzdai.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 随应用打包在 assets 中的数据库：首次使用时复制到应用的数据库目录，再以只读方式打开
 */
public class AssetsDatabaseManager {
	private static AssetsDatabaseManager manager;

	private final Context context;
	private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	public static synchronized void initManager(Context context) {
		if (manager == null) {
			manager = new AssetsDatabaseManager(context.getApplicationContext());
		}
	}

	public static AssetsDatabaseManager getManager() {
		return manager;
	}

	/** assets 中名为 name 的数据库；复制失败时返回 null */
	public synchronized SQLiteDatabase getDatabase(String name) {
		SQLiteDatabase database = databases.get(name);
		if (database != null && database.isOpen()) {
			return database;
		}
		File file = context.getDatabasePath(name);
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream in = context.getAssets().open(name);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			}
		} catch (IOException e) {
			file.delete();
			return null;
		}
		database = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		databases.put(name, database);
		return database;
	}
}
