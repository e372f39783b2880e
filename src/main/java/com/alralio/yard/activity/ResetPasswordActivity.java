/*
 * Collects a phone number and a new password, asks the server to send a verification code to that
 * phone, and on success passes both values to VerifyPhoneActivity. onCreate binds the views and
 * registers this activity as the click listener, so onClick handles both the back and submit
 * buttons. Submit checks the fields locally before setVerify makes the network call, and its
 * callback either moves on to the next screen or shows the server's message.
 */
package com.alralio.yard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 重置密码界面
 *
 */
public class ResetPasswordActivity extends BaseActivity {

	private ImageButton mBack;
	private EditText mPhone;
	private EditText mPassword;
	private Button mSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initView();
		setListener();
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.reset_password_back);
		mPhone = (EditText) findViewById(R.id.reset_password_phone);
		mPassword = (EditText) findViewById(R.id.reset_password_password);
		mSubmit = (Button) findViewById(R.id.reset_password_submit);
		
		// Fills the phone field with the number saved in shared preferences, so a returning user
		// usually only has to type the new password.
		mPhone.setText(SharePreferenceUtils.getInstance(this).getTelPhone());
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ResetPasswordActivity");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ResetPasswordActivity");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.reset_password_back:
			finish();
			break;
		case R.id.reset_password_submit:
			// Both fields must be non-empty to go on. Otherwise the phone check runs first, so
			// with both empty only the phone prompt appears, and the early returns skip
			// super.onClick.
			if (!TextUtils.isEmpty(mPhone.getText().toString())
					&& !TextUtils.isEmpty(mPassword.getText().toString())) {
				setVerify();
			} else {
				if (mPhone.getText().toString().equals("")) {
					Toast.makeText(this, "请输入手机号！", Toast.LENGTH_LONG).show();
					return;
				}
				if (mPassword.getText().toString().equals("")) {
					Toast.makeText(this, "请输入密码！", Toast.LENGTH_LONG).show();
					return;
				}
			}
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	private void setVerify() {
		
		
		// Only the phone and the fixed "2" argument go to the server. The password is not sent
		// here and only travels to the next screen inside the intent.
		RequestMethondUtils.sendVerify(mPhone.getText().toString(),"2",
				new RequestMethondUtils.CallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						switch (response.optInt("code", 0)) {
						// Code 1 means the request was accepted. This screen is not finished, so
						// going back from VerifyPhoneActivity returns here with the fields still
						// filled.
						case 1:
							Intent intent = new Intent();
							intent.putExtra("phone", mPhone.getText()
									.toString());
							intent.putExtra("password", mPassword.getText()
									.toString());
							intent.setClass(ResetPasswordActivity.this,
									VerifyPhoneActivity.class);
							startActivity(intent);
							break;
						default:
							Toast.makeText(ResetPasswordActivity.this,
									response.optString("message", ""), Toast.LENGTH_LONG)
									.show();
							break;
						}
					}

					@Override
					public void onFailure() {
						Toast.makeText(ResetPasswordActivity.this,
								"请求网络失败！", Toast.LENGTH_LONG).show();
					}
				});
	}
}
