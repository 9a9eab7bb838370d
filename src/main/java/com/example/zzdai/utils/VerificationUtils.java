package com.example.zzdai.utils;

public class VerificationUtils {

	public static boolean isMobileNo(String mobile) {
		return RegularUtils.isMobileNO(mobile);
	}
}
