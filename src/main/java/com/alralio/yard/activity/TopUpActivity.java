/*
 * Account top-up screen. The user enters an amount, topUp asks the server to create a top-up
 * order, and the returned order is passed to PaymentActivity for payment. onClick checks the
 * amount locally before any request, and this screen finishes once the payment screen is opened.
 */
package com.alralio.yard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.entity.Order;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 账户充值
 *
 */
public class TopUpActivity extends BaseActivity {

	private ImageButton mBack;
	private EditText mAmount;
	private Button mSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_up);
		initView();
		setListener();
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.top_up_back);
		mAmount = (EditText) findViewById(R.id.top_up_amount);
		mSubmit = (Button) findViewById(R.id.top_up_submit);
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TopUpActivity");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TopUpActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_up_back:
			finish();
			break;
		case R.id.top_up_submit:

			// 空或无法解析的金额按0处理
			double amount = 0;
			try {
				amount = Double.valueOf(mAmount.getText().toString());
			} catch (NumberFormatException e) {
				amount = 0;
			}
			// Only a positive value goes on. "50" parses to 50.0 and continues, while "0", "-5" or
			// "NaN" fail this test and show the toast.
			if (amount > 0) {
				topUp();
			} else {
				Toast.makeText(TopUpActivity.this, "充值金额不能为0", Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void topUp() {
		// The raw text of the amount field, not the parsed double, is sent in both amount
		// positions, so "50" and "50.0" reach the server exactly as typed.
		RequestMethondUtils.topUp(SharePreferenceUtils.getInstance(this)
				.getUserId(), mAmount.getText().toString(), mAmount.getText()
				.toString(), new RequestMethondUtils.CallBack() {

			@Override
			public void onSuccess(JSONObject response) {
				// Logs the whole server response at info level.
				Log.i("========", response.toString());
				switch (response.optInt("code", 0)) {
				case 1:
					JSONObject data = response.optJSONObject("data");
					// Code 1 without a data object does nothing: no toast is shown and the screen
					// stays open.
					if (data != null) {

						Order order = new Order();
						order.setOrderCode(data.optString("ordercode", ""));
						order.setOrderPrice(data.optString("orderprice", ""));
						order.setDate(data.optString("ordersubdate", ""));
						order.setOrderId(data.optLong("id", 0));
						order.setOrderState(data.optInt("orderstate", 0));
						// The Order's yard name is filled with a fixed top-up label, and its
						// room-count field with ordersum plus the yuan suffix, for example "50"
						// shown as "50元".
						order.setYardName("账户充值");
						order.setYardHomeNum(data.optString("ordersum", "") + "元");
						order.setNote("");

						Intent intent = new Intent();
						// Type 1 and the Order are passed to PaymentActivity. Finishing here means
						// going back from payment skips this form.
						intent.putExtra("type", 1);
						intent.putExtra("order", order);
						intent.setClass(TopUpActivity.this,
								PaymentActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				default:
					Toast.makeText(TopUpActivity.this,
							response.optString("message", ""), Toast.LENGTH_LONG).show();
					break;
				}
			}

			@Override
			public void onFailure() {
				Toast.makeText(TopUpActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
			}
		});
	}
}
