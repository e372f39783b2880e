package com.alralio.yard;

/**
 * 全局常量。HTTP_URL 是服务器的根地址（末尾不带斜杠），图片路径和网页路径直接拼在后面。
 * 默认指向本机；用户在“服务器设置”（ServicesActivity）里改过的地址由 MyApplication 启动时读回。
 */
public class Constant {

	/** 服务器根地址，不带末尾的斜杠 */
	public static String HTTP_URL = "http://127.0.0.1:8080";

	/** 默认的服务器地址，没有保存过地址时使用 */
	public static final String DEFAULT_HTTP_URL = "http://127.0.0.1:8080";

	/** 保存服务器地址的 SharedPreferences 文件名 */
	public static final String SERVICES_PREFS_NAME = "services";

	/** 服务器地址在 SharedPreferences 中的键 */
	public static final String SERVICES_PREFS_KEY = "http_url";
}
