package com.example.zzdai.utils;

/**
 * 隐藏姓名：只留首尾两个字，中间换成 *；两个字以内的只留首字
 */
public class NameHidden {

	/** name 的前 length 个字中，首尾之间的字换成 * */
	public String replaceSubString(String name, int length) {
		if (name == null || length <= 0) {
			return "";
		}
		if (length <= 2) {
			return name.charAt(0) + "*";
		}
		StringBuilder hidden = new StringBuilder().append(name.charAt(0));
		for (int i = 1; i < length - 1; i++) {
			hidden.append('*');
		}
		return hidden.append(name.charAt(length - 1)).toString();
	}
}
