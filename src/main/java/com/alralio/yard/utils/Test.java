/*
 * Turns a list of strings into one comma-joined string with Android's TextUtils helper.
 */
package com.alralio.yard.utils;

import java.util.List;

import android.text.TextUtils;

/**
 * 列表与请求参数之间的转换。
 */
public class Test {

	/**
	 * 用逗号把列表连成一个字符串，例如 [1, 2] 得到 "1,2"；空列表得到 ""。
	 */
	public static String listToString(List<String> list) {
		return TextUtils.join(",", list);
	}
}
