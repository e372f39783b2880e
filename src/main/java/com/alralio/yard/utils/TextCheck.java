package com.alralio.yard.utils;

/**
 * 输入检查。
 */
public class TextCheck {

	/**
	 * 是否是大陆手机号：11 位数字，以 1 开头。
	 */
	public static boolean isMobile(String mobile) {
		return mobile.matches("1\\d{10}");
	}
}
