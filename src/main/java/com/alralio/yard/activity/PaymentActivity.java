/*
 * Takes one order through payment. onCreate fills the labels, switching to top-up wording when
 * type is 1, and preselects a channel. The pay button disables itself and runs walletPay or
 * cardPay. Both routes end in payCallBack, whose result goes to showPaid or showUnpaid.
 */
package com.alralio.yard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alralio.yard.R;
import com.alralio.yard.entity.Order;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * Pays the "order" extra (an Order). "type" = 1 marks a top-up, which cannot be paid from the
 * wallet. The wallet is paid through the server; the card channel goes through PayTask and, when
 * it answers paid ("9000"), the server is told with paySuccess. A paid order shows "支付成功" and
 * sets RESULT_OK; an unpaid one says "支付未完成" and stays unpaid.
 */
public class PaymentActivity extends BaseActivity {
	private ImageButton mBack;
	private TextView mTitle;
	private TextView mYardTitle, mYard;//小院名称
	private TextView mTimeTitle, mTime;//日期
	private TextView mHomeNumTitle, mHomeNum;//房间数或充值金额
	private TextView mPrice;//应付金额
	private RadioGroup mRadioGroup;
	private RadioButton mWallet;//钱包支付
	private Button mNext;//去支付
	private TextView mResult;//支付结果
	private Button mResultSubmit;//完成

	private Order order;
	private int type;//1为充值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		order = (Order) getIntent().getSerializableExtra("order");
		type = getIntent().getIntExtra("type", 0);
		initView();
		setListener();
		setData();
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.payment_back);
		mTitle = (TextView) findViewById(R.id.payment_title);
		mYardTitle = (TextView) findViewById(R.id.payment_yard_title);
		mYard = (TextView) findViewById(R.id.payment_yard);
		mTimeTitle = (TextView) findViewById(R.id.payment_time_title);
		mTime = (TextView) findViewById(R.id.payment_time);
		mHomeNumTitle = (TextView) findViewById(R.id.payment_home_num_title);
		mHomeNum = (TextView) findViewById(R.id.payment_home_num);
		mPrice = (TextView) findViewById(R.id.payment_price);
		mRadioGroup = (RadioGroup) findViewById(R.id.payment_radiogroup);
		mWallet = (RadioButton) findViewById(R.id.payment_radio_wallet);
		mNext = (Button) findViewById(R.id.payment_next);
		mResult = (TextView) findViewById(R.id.pay_result_title);
		mResultSubmit = (Button) findViewById(R.id.pay_result_submit);
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mResultSubmit.setOnClickListener(this);
	}

	private void setData() {
		if (type == 1) {
			//充值不能用钱包支付
			mTitle.setText("账户充值");
			mYardTitle.setText("充值项目：");
			mTimeTitle.setText("提交时间：");
			mHomeNumTitle.setText("充值金额：");
			mWallet.setVisibility(View.GONE);
			// The wallet button is hidden, so the other channel is checked to keep a visible
			// choice selected.
			mRadioGroup.check(R.id.payment_radio_ali);
		} else {
			mRadioGroup.check(R.id.payment_radio_wallet);
		}
		mYard.setText(order.getYardName());
		mTime.setText(order.getDate());
		// For a top-up this row shows the amount, under the amount label set above.
		mHomeNum.setText(order.getYardHomeNum());
		mPrice.setText("￥" + order.getOrderPrice() + "元");
		// The result text and the done button stay hidden until a payment attempt ends.
		mResult.setVisibility(View.GONE);
		mResultSubmit.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PaymentActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PaymentActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payment_back:
		// Back and done both finish; a paid order has already set RESULT_OK.
		case R.id.pay_result_submit:
			finish();
			break;
		case R.id.payment_next://去支付
			// Any choice other than the wallet button goes to cardPay.
			if (mRadioGroup.getCheckedRadioButtonId() == R.id.payment_radio_wallet) {
				walletPay();
			} else {
				cardPay();
			}
			break;
		}
		super.onClick(v);
	}

	//余额支付，由服务器扣款
	private void walletPay() {
		// Disabled against a second tap; showUnpaid enables it again and showPaid hides it.
		mNext.setEnabled(false);
		RequestMethondUtils.walletPay(SharePreferenceUtils.getInstance(this).getUserId(),
				order.getOrderId(), payCallBack);
	}

	//支付宝支付：支付完成后通知服务器
	private void cardPay() {
		mNext.setEnabled(false);
		// Example: code A1, price 100 and name X give
		// "out_trade_no=A1&total_amount=100&subject=X"; the values are joined as they are, without
		// encoding.
		String orderInfo = "out_trade_no=" + order.getOrderCode() + "&total_amount="
				+ order.getOrderPrice() + "&subject=" + order.getYardName();
		Map<String, String> result = new PayTask(this).payV2(orderInfo, true);
		// Only resultStatus "9000" counts as paid; any other or missing status stays unpaid and
		// the server is not told.
		if (!"9000".equals(result.get("resultStatus"))) {
			showUnpaid("支付未完成");
			return;
		}
		// The server hears about a card payment only after the channel reports it paid.
		RequestMethondUtils.paySuccess(order.getOrderId(), payCallBack);
	}

	//两种支付的服务器应答：成功显示结果，否则显示服务器的原因
	private final RequestMethondUtils.CallBack payCallBack = new RequestMethondUtils.CallBack() {

		@Override
		public void onSuccess(JSONObject response) {
			switch (response.optInt("code", 0)) {
			case 1:
				showPaid();
				break;
			default:
				// Falls back to "支付未完成" when the answer carries no message.
				showUnpaid(response.optString("message", "支付未完成"));
				break;
			}
		}

		@Override
		public void onFailure() {
			showUnpaid("请求网络失败！");
		}
	};

	//显示支付成功，并返回RESULT_OK
	private void showPaid() {
		// RESULT_OK is sent without an Intent, so the caller learns only that payment succeeded.
		setResult(RESULT_OK);
		mResult.setText("支付成功");
		mResult.setVisibility(View.VISIBLE);
		mResultSubmit.setVisibility(View.VISIBLE);
		// Hiding the button and the channels stops a second payment of the same order.
		mNext.setVisibility(View.GONE);
		mRadioGroup.setVisibility(View.GONE);
	}

	//未支付：提示原因，订单保持待支付
	private void showUnpaid(String message) {
		// Re-enables the button so the user can try again, possibly with another channel.
		mNext.setEnabled(true);
		mResult.setText(message);
		mResult.setVisibility(View.VISIBLE);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
