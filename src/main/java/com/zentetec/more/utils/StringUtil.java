/*
 * Joins URL parts and checks form input; isEmpty decides what counts as blank, appendString builds
 * on it, and the validators match regular expressions.
 */
package com.zentetec.more.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * 拼接两个字符串；任一为空时返回另一个（都为空时返回 url）
	 */
	public static String appendString(String url, String action) {
		// ("a", "/b") gives "a/b"; (null, "/b") gives "/b"; ("a", "null") gives "a"; when both are
		// empty url comes back unchanged, possibly null.
		if (isEmpty(url) || isEmpty(action)) {
			if (isEmpty(url) && !isEmpty(action)) {
				return action;
			} else if (!isEmpty(url) && isEmpty(action)) {
				return url;
			} else {
				return url;
			}
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append(url).append(action);
			return buffer.toString();
		}
	}

	/**
	 * 判断邮箱格式
	 * 
	 * @param strEmail
	 * @return true 是,false 否
	 */
	public static boolean isEmail(String strEmail) {
		String strPattern = "[\\w.+-]+@([\\w-]+\\.)+[A-Za-z]{2,}";
		Pattern p = Pattern.compile(strPattern);
		// A null argument throws NullPointerException, as in isMobile and isPassword.
		Matcher m = p.matcher(strEmail);
		boolean isEmail = false;
		if (m.matches()) {
			System.out.println("有效邮件地址");
			isEmail = true;
		} else {
			System.out.println("无效邮件地址");
			isEmail = false;
		}
		return isEmail;
	}

	/**
	 * 判断字符串为空
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isEmpty(String s) {
		// The text "null" counts as empty too.
		return s == null || "".equals(s) || "null".equals(s);
	}

	/**
	 * 
	 * 
	 * 匹配手机
	 * 
	 * 
	 * 
	 * @param strMobile
	 * 
	 * @return
	 */

	public static boolean isMobile(String strMobile) {

		// The anchors make find() test the whole string: a three-digit prefix from the listed sets
		// plus eight digits, eleven digits in all.
		String patternString = "^((13[0-9])|(145)|(147)|(15[0-9])|(17[6-7])|(18[0-9]))\\d{8}$";

		Pattern pattern = Pattern.compile(patternString);

		Matcher m = pattern.matcher(strMobile);

		return m.find();

	}

	/**
	 * 
	 * 匹配6位以上密码
	 * 
	 * @param strPassword
	 * 
	 * @return
	 */

	public static boolean isPassword(String strPassword) {

		String patternString = "^[0-9]+$";

		Pattern pattern = Pattern.compile(patternString);

		Matcher m = pattern.matcher(strPassword);

		// All-digit and all-letter inputs fail first; then six or more ASCII letters or digits are
		// needed, so "abc123" passes while "123456" and "abc12" fail.
		if (m.find()) {

			return false;

		}

		patternString = "^[a-zA-Z]+$";

		pattern = Pattern.compile(patternString);

		m = pattern.matcher(strPassword);

		if (m.find()) {

			return false;

		}

		patternString = "^[0-9a-zA-Z]{6,}$";

		pattern = Pattern.compile(patternString);

		m = pattern.matcher(strPassword);

		return m.find();

	}

}
