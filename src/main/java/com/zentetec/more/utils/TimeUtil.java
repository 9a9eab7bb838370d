/*
 * Stamps the current local time; "SS" pads milliseconds to at least two digits, so 7 ms gives
 * "07", 123 ms "123".
 */
package com.zentetec.more.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	public static String getCurrentTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmssSS");
		Date date = new Date();
		return dateFormat.format(date);
	}
}
