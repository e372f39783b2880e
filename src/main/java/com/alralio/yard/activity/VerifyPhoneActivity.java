/*
 * Collects the verification code that finishes a password reset for the phone and new password
 * passed in as "phone" and "password" extras. A 60-second TimeCount starts as soon as the screen
 * opens and keeps the resend button disabled while it counts down. When the countdown ends, the
 * resend button asks the server for a new code and restarts the countdown on success. Submit sends
 * the phone, password and typed code together; on success the activity returns RESULT_OK and
 * closes.
 */
package com.alralio.yard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.utils.RequestMethondUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class VerifyPhoneActivity extends BaseActivity{
	private ImageButton mBack;
	private TextView mPhone;
	private EditText mCode;
	private Button mGain;
	private Button mSubmit;
	private String telPhone;
	private String mPassword;
	
	/**
	 * Created with the activity and reused for every countdown: 60000 ms total with a tick every
	 * 1000 ms, so the label counts down from about 59.
	 */
	private TimeCount time = new TimeCount(60000, 1000);
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_verify_phone);
    	telPhone = getIntent().getStringExtra("phone");
    	mPassword = getIntent().getStringExtra("password");
    	initView();
    	setListener();
    	// Runs after initView because each tick writes to mGain.
    	time.start();
    }
    /**
     * 描述：初始化view
     */
    private void initView() {
		mBack = (ImageButton) findViewById(R.id.verify_phone_back);
    	mPhone = (TextView) findViewById(R.id.verify_phone_telphone);
    	mCode = (EditText) findViewById(R.id.verify_phone_code);
    	mGain = (Button) findViewById(R.id.verify_phone_gain);
    	mSubmit = (Button) findViewById(R.id.verify_phone_submit);
		
    }
    /**
     * 描述：设置监听
     */
    private void setListener() {
    	mBack.setOnClickListener(this);
    	mGain.setOnClickListener(this);
    	mSubmit.setOnClickListener(this);
    	
    	// mPhone holds the same number as telPhone, and setVerify reads the number back from this
    	// view.
    	mPhone.setText(telPhone);
    }
    /**
     * 描述：验证
     */
    private void setVerify() {
    	// The button is not clickable while the countdown runs, so a new code can only be
    	// requested after onFinish re-enables it.
    	RequestMethondUtils.sendVerify(mPhone.getText().toString(), "2", new RequestMethondUtils.CallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				int code = response.optInt("code", 0);
				switch (code) {
				case 1:
					// Only server code 1 restarts the countdown; any other code shows the server's
					// message and leaves the button clickable.
					time.start();
					break;
				default:
					Toast.makeText(VerifyPhoneActivity.this, response.optString("message", ""), Toast.LENGTH_LONG).show();
					break;
				}
				
			}
			
			@Override
			public void onFailure() {
				Toast.makeText(VerifyPhoneActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
			}
		});
    }
    /**
     * 描述：提交数据
     */
    private void setData() {
    	// The number comes from telPhone rather than the view; the typed code is sent as entered,
    	// even if empty.
    	RequestMethondUtils.retrievePassword(telPhone, mPassword, mCode.getText().toString(), new RequestMethondUtils.CallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				switch (response.optInt("code", 0)) {
				case 1:
					Toast.makeText(VerifyPhoneActivity.this, "密码设置成功！", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
					break;
				default:
					Toast.makeText(VerifyPhoneActivity.this, response.optString("message", ""), Toast.LENGTH_LONG).show();
					break;
				}
			}
			
			@Override
			public void onFailure() {
				Toast.makeText(VerifyPhoneActivity.this, "请求网络失败", Toast.LENGTH_LONG).show();
			}
		});
    }
    
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("VerifyPhoneActivity");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VerifyPhoneActivity");
	}
	@Override
	protected void onDestroy() {
		// Cancelled here so later ticks do not touch mGain after the activity is destroyed.
		time.cancel();
		super.onDestroy();
	}
    
    @Override
    public void onClick(View v) {
    	Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.verify_phone_back:
			finish();
			break;
		case R.id.verify_phone_gain:
			setVerify();
			break;
		case R.id.verify_phone_submit:
			setData();
			break;

		default:
			break;
		}
    	super.onClick(v);
    }
    
    
    /**
     * 验证码倒计时
     */
    class TimeCount extends CountDownTimer {       
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);
        }
        @Override  
        public void onFinish() {
        	mGain.setText("重新获取");  
        	mGain.setClickable(true);
        }  
        
        @Override  
        public void onTick(long millisUntilFinished){  
        	mGain.setClickable(false);
        	// The remaining milliseconds are divided as integers, so 45300 ms left shows "(45)".
        	mGain.setText("("+millisUntilFinished/1000 +")"+"重新获取");
        }
        
    } 
}
