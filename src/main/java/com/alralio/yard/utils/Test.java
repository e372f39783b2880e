package com.alralio.yard.utils;

import java.util.List;

/**
 * 列表与请求参数之间的转换。
 */
public class Test {

	/**
	 * 用逗号把列表连成一个字符串，例如 [1, 2] 得到 "1,2"；空列表（或 null）得到 ""。
	 */
	public static String listToString(List<String> list) {
		if (list == null || list.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}
}
