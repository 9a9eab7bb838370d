package com.example.zzdai.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收到短信时取出其中的验证码（4 到 6 位数字），以 what 1 发给给定的 Handler
 */
public class SmsObserver extends ContentObserver {
	private final Activity activity;
	private final Handler handler;

	public SmsObserver(Activity activity, Handler handler) {
		super(handler);
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] { "body" }, null, null, "date desc");
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				Matcher matcher = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(cursor.getString(0));
				if (matcher.find()) {
					handler.obtainMessage(1, matcher.group()).sendToTarget();
				}
			}
		} finally {
			cursor.close();
		}
	}
}
