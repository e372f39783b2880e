/*
 * Stand-in for the ShareSDK framework (cn.sharesdk.framework.ShareSDK), a closed SDK that is not
 * served from any Maven registry. Only the member the app calls is here: initSDK(Context) keeps
 * the application context and does nothing else (no network, no key check).
 */
package cn.sharesdk.framework;

import android.content.Context;

/**
 * ShareSDK 替身：只记录初始化时的上下文。
 */
public class ShareSDK {
	private static Context context;

	/** 记录上下文，不访问网络 */
	public static void initSDK(Context ctx) {
		context = ctx == null ? null : ctx.getApplicationContext();
	}
}
