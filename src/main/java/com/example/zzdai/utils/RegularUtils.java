package com.example.zzdai.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class RegularUtils {

	/** null、空串或只有空白 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 11 位手机号码，1 开头，第二位 3-9 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	public static boolean isEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}
}
