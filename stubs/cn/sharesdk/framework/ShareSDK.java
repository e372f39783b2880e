/*
 * Stand-in for the ShareSDK framework (cn.sharesdk.framework.ShareSDK), a closed SDK that is not
 * served from any Maven registry. Only the member the app calls is here: initSDK(Context) does
 * nothing (no network, no key check).
 */
package cn.sharesdk.framework;

import android.content.Context;

/**
 * ShareSDK 替身：初始化什么也不做。
 */
public class ShareSDK {

	/** 不访问网络 */
	public static void initSDK(Context ctx) {
	}
}
