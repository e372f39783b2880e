/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), the card channel of
 * PaymentActivity. The real SDK is not served from any Maven registry and needs a merchant
 * account. This stand-in takes no money and calls no address: payV2 always answers "6001"
 * (unpaid, cancelled by the user). Only code among the tests may set resultStatus to "9000"
 * (paid); the field is package-private and no main code touches it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付替身：始终返回未支付。
 */
public class PayTask {
	/** 返回的支付状态。默认 6001（用户取消）；只有测试代码可以改为 9000。 */
	static String resultStatus = "6001";

	/** 真实 SDK 用 activity 弹出收银台；替身不显示任何界面 */
	public PayTask(Activity activity) {
	}

	/**
	 * 立即返回支付结果（只有 PaymentActivity 读取的 resultStatus）。
	 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", resultStatus);
		return result;
	}
}
