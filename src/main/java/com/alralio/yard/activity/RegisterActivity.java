/*
 * Runs phone-number registration. onClick checks the phone, password and code fields. postCode
 * then asks the server to send a verification code, and postRegister submits the account; both
 * answer through RequestMethondUtils callbacks. A successful send starts the shared TimeCount,
 * which disables and relabels the code button each second for sixty seconds and restores it at the
 * end; onDestroy cancels it. Close, the login link and a successful registration all finish with
 * RESULT_OK, and only registration adds the phone number as the "telphone" extra.
 */
package com.alralio.yard.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.dialog.LodingDialog;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.TextCheck;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private ImageButton mClose;
	private EditText telphone;
	private EditText password;
	private EditText verify;
	private Button mCode;
	private Button mSubmit;
	private TextView agreement;
	private TextView login;
	/**
	 * Sixty-second countdown ticking once per second, created with the activity and reused for
	 * every code sent.
	 */
	private TimeCount time = new TimeCount(1000 * 60, 1000);
	private boolean ready;
	/**
	 * Loading dialog shown only around the registration request.
	 */
	private LodingDialog dialog;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		dialog = new LodingDialog(this, "正在加载...", R.anim.loading_anim_image);
		initView();
		setListener();
	}

	private void initView() {
		mClose = (ImageButton) findViewById(R.id.register_close);
		telphone = (EditText) findViewById(R.id.register_telphone);
		password = (EditText) findViewById(R.id.register_password);
		verify = (EditText) findViewById(R.id.register_code);
		mCode = (Button) findViewById(R.id.register_get_code);
		mSubmit = (Button) findViewById(R.id.register_submit);
		agreement = (TextView) findViewById(R.id.register_agree);
		login = (TextView) findViewById(R.id.register_login);
		
	}
	private void setListener(){
		mClose.setOnClickListener(this);
		mCode.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		agreement.setOnClickListener(this);
		login.setOnClickListener(this);
		agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //添加下划线
		agreement.getPaint().setAntiAlias(true);


	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterActivity");
	}

	@Override
	protected void onDestroy() {
		// Cancelled before super so that no later tick or finish touches mCode after the screen is
		// destroyed.
		time.cancel();
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_close:{
			Intent intent = new Intent();
			// Returns RESULT_OK with an empty intent, the same result as the login link, so only
			// the missing "telphone" extra tells the caller no account was made.
			setResult(RESULT_OK, intent);
			finish();
		}
			break;
		case R.id.register_get_code:{
			// A non-empty number must pass TextCheck.isMobile before any request is sent. Empty
			// input reaches the else branch, where the equals check always matches.
			if (!TextUtils.isEmpty(telphone.getText().toString())){
				if (TextCheck.isMobile(telphone.getText().toString())){
					postCode();
				}else{
					Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_LONG).show();
				}
			}else{
				if (telphone.getText().toString().equals("")){
					Toast.makeText(this, "请输入手机号！", Toast.LENGTH_LONG).show();
					return;
				}
			}
			
		}
			break;
		case R.id.register_submit:{
			// All three fields must be non-empty before the length check. Otherwise the else chain
			// reports only the first empty one, in the order phone, password, code.
			if (!TextUtils.isEmpty(telphone.getText().toString())&&!TextUtils.isEmpty(password.getText().toString())&&!TextUtils.isEmpty(verify.getText().toString())){
				// Both bounds are inclusive: 6 or 16 characters pass, while 5 or 17 get the toast.
				if (password.getText().length()>=6&&password.getText().length()<=16){
					postRegister();
				}else{
					Toast.makeText(this, "密码太简单！", Toast.LENGTH_LONG).show();
				}
			}else{
				if (telphone.getText().toString().equals("")){
					Toast.makeText(this, "请输入手机号！", Toast.LENGTH_LONG).show();
					return;
				}
				if (password.getText().toString().equals("")){
					Toast.makeText(this, "请输入密码！", Toast.LENGTH_LONG).show();
					return;
				}
				if (verify.getText().toString().equals("")){
					Toast.makeText(this, "请输入验证码！", Toast.LENGTH_LONG).show();
					return;
				}
			}
			
		}
			break;
		case R.id.register_agree:{
			Intent intent = new Intent();
			intent.setClass(this, AgreementActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.register_login:{
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
			break;
		}
		// Runs after every case, including those that already called finish().
		super.onClick(v);
	}
	private void postCode() {
		RequestMethondUtils.sendVerify(telphone.getText().toString(), "1",new RequestMethondUtils.CallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// Starting the countdown only once a code is sent leaves the button usable for a
				// retry after a failed or refused request.
				switch (response.optInt("code", 0)) {
				case 1:
					time.start();
					break;
				default:
					Toast.makeText(RegisterActivity.this, response.optString("message", ""), Toast.LENGTH_LONG).show();
					break;
				}
			}
			
			@Override
			public void onFailure() {
				Toast.makeText(RegisterActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
				
			}
		});
		
	}
	private void postRegister() {
		dialog.show();
		RequestMethondUtils.userRegister(telphone.getText().toString(), password.getText().toString(), verify.getText().toString(), new RequestMethondUtils.CallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// A missing "code" reads as 0 and falls to default, which shows the server
				// message, or an empty toast if there is none.
				switch (response.optInt("code", 0)) {
				case 1:
					Toast.makeText(RegisterActivity.this, "注册成功！", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					// The phone number is read from the field when the response arrives, not when
					// the request was sent.
					intent.putExtra("telphone", telphone.getText().toString());
					setResult(RESULT_OK,intent);
					RegisterActivity.this.finish();
					dialog.dismiss();
					break;
				default:
					dialog.dismiss();
					Toast.makeText(RegisterActivity.this, response.optString("message",""), Toast.LENGTH_LONG).show();
					break;
				}
			}
			
			@Override
			public void onFailure() {
				dialog.dismiss();
				Toast.makeText(RegisterActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
				
			}
		});
		
	}

	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mCode.setText("获取验证码");
			mCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// Disabled on every tick so the button stays unclickable for the whole minute. Integer
			// division shows whole seconds, so 59,500 ms displays as 59.
			mCode.setClickable(false);
			mCode.setText("(" + millisUntilFinished / 1000 + ")获取验证码");
		}
	}

}
