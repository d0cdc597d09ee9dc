package com.ixvara.report.utils;

public class RegexUtils {

	/**
	 * True for an 11-digit mainland mobile number: 1, then 3 to 9, then 9 digits.
	 */
	public static boolean isMobileNum(String mobile) {
		return mobile.matches("1[3-9]\\d{9}");
	}

	public static boolean isMobiPhoneNum(String mobile) {
		return isMobileNum(mobile);
	}
}
