/*
 * Lets a user sign in with a phone number and password, or go on to registration, password reset
 * or the agreement screen. Clicks on the five views all come to onClick, and a valid submit runs
 * getLogin, which shows the loading dialog and posts the credentials through RequestMethondUtils.
 * A response with code 1 and a data object is copied into a User and saved through
 * SharePreferenceUtils with the logged-in flag, and the activity then ends with RESULT_OK. When
 * registration returns RESULT_OK, onActivityResult puts the returned phone number into the phone
 * field.
 */
package com.alralio.yard.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.yard.R;
import com.alralio.yard.dialog.LodingDialog;
import com.alralio.yard.entity.User;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.alralio.yard.utils.TextCheck;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity 
{
	private EditText telPhone;//手机号输入框
	private EditText password;//密码输入框
	private Button mSubmit;//提交按钮
	private ImageButton mClose;//关闭按钮
	private TextView agreement;//注册协议
	private TextView register;//立即注册
	private TextView mFound;//找回密码
	
	/**
	 * Built once in onCreate and shared by every login attempt; getLogin shows it, and the failure
	 * branch and the failure callback dismiss it.
	 */
	private LodingDialog dialog;//加载框
	
	/**
	 * Must match the case in onActivityResult, the only place the registration result is read.
	 */
	private static final int REQUEST_REGISTER_CODE=1;//注册请求码
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		dialog=new LodingDialog(this, "正在加载...", R.anim.loading_anim_image);
		initView();
		setListener();
	}

	//初始化UI
	private void initView() 
	{
		mClose=(ImageButton) findViewById(R.id.login_close);
		telPhone=(EditText) findViewById(R.id.login_telphone);
		password=(EditText) findViewById(R.id.login_password);
		mSubmit=(Button) findViewById(R.id.login_submit);
		agreement=(TextView) findViewById(R.id.login_agree);
		register=(TextView) findViewById(R.id.login_register);
		mFound=(TextView) findViewById(R.id.login_found);
		
	}
	
	//配置监听器
	private void setListener() 
	{
		// Each view sends its click to this activity's onClick, which tells them apart by view id.
		mClose.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		agreement.setOnClickListener(this);
		register.setOnClickListener(this);
		mFound.setOnClickListener(this);
		
		//给此标签(协议)添加下划线标记
		agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
		agreement.getPaint().setAntiAlias(true);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
	}



	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
	}
	


	@Override
	public void onClick(View v) 
	{
		// One Intent is made per click and reused by whichever branch runs; the close branch
		// returns it empty as the result.
		Intent intent=new Intent();
		switch (v.getId()) 
		{
		//关闭登录框
		case R.id.login_close:
			
			// Closing still reports RESULT_OK, so the caller gets the same result code as after a
			// successful login.
			setResult(RESULT_OK,intent);
			finish();
			
			break;

		case R.id.login_submit://登录提交
			
			// Text isn't trimmed, so a field holding only spaces counts as filled and goes on to
			// the mobile check or the request.
			if(!TextUtils.isEmpty(telPhone.getText().toString())&&!TextUtils.isEmpty(password.getText().toString()))
			{
				//检测手机号码是否合法
				if(TextCheck.isMobile(telPhone.getText().toString()))
				{
					getLogin();//提交登录请求
				}
				else
				{
					Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_LONG).show();
				}
			}
			
			else
			{
				// The phone field is checked first, so when both fields are empty only the phone
				// prompt appears.
				if(telPhone.getText().toString().equals(""))
				{
					Toast.makeText(this, "请输入手机号！", Toast.LENGTH_LONG).show();
					return;
				}
				if(password.getText().toString().equals(""))
				{
					Toast.makeText(this, "请输入密码！", Toast.LENGTH_LONG).show();
					return;
				}
			}
		
			break;
			
		case R.id.login_found://找回密码
			
			intent.setClass(this, ResetPasswordActivity.class);
			startActivity(intent);
			
			break;
			
		case R.id.login_agree://显示用户协议
			
			intent.setClass(LoginActivity.this, AgreementActivity.class);
			startActivity(intent);
			
			break;
		case R.id.login_register: //注册操作
			
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivityForResult(intent, REQUEST_REGISTER_CODE);
			
			break;

		default:
			
			break;
		}
		// Every click, whether handled here or not, also goes on to BaseActivity.onClick.
		super.onClick(v);
	}
	
	//提交登录请求
	private void getLogin() 
	{
		dialog.show();
		// Sends the raw text of both fields; the callback runs later, and the dialog stays up
		// until a callback path dismisses it.
		RequestMethondUtils.userLogin( telPhone.getText().toString(),password.getText().toString(), new RequestMethondUtils.CallBack() 
		{	
			@Override
			public void onSuccess(JSONObject response) 
			{
				System.out.println("======"+response.toString());
				// A missing code reads as 0, so it falls to the failure branch like any code other
				// than 1.
				switch (response.optInt("code", 0))
				{
				case 1://状态码为1，则为登录成功
					
					JSONObject data=response.optJSONObject("data");
					if(data!=null)
					{
						Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_LONG).show();
						
						User user=new User();//将用户数据存入用户对象
						
						// Absent fields fall back to 0 or an empty string rather than failing, so
						// a sparse response still yields a stored User.
						user.setUserId(data.optLong("id", 0));
						user.setNativeName(data.optString("usernickname",""));//用户昵称
						user.setUserName(data.optString("userusername",""));//用户名
						user.setTelphone(data.optString("usermobilephone",""));//用户电话号码
						user.setGender(data.optInt("usersex",0));//用户性别
						user.setHeadUrl(data.optString("userheadimage",""));//用户头像地址
						user.setIntegral(data.optString("userscore",""));//用户积分
						user.setBalance(data.optString("useraccount",""));//用户账户余额
						user.setFocusOn(data.optString("usercarenum",""));//关注数量
						user.setIntegralConsume(data.optString("scoreuse",""));//积分消耗额
						user.setHistoryConsume(data.optString("accountuse",""));//历史消耗额
						
						SharePreferenceUtils.getInstance(LoginActivity.this).setUserData(user);//将用户数据存入本地存储中
						SharePreferenceUtils.getInstance(LoginActivity.this).setLoginStaus(true);//设置用户已登录状态位
						//友盟统计用户登录行为
						MobclickAgent.onProfileSignIn(user.getTelphone());
						Intent intent=new Intent();
						setResult(RESULT_OK,intent);//登录成功，返回结果
						finish();
						dialog.dismiss();
					}
					
					break;
					
				default://返回不成功，则弹框提示
					
					dialog.dismiss();
					Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_LONG).show();
					
					break;
				}
			}
			
			@Override
			public void onFailure() 
			{
				dialog.dismiss();
				Toast.makeText(LoginActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(resultCode==RESULT_OK)
		{
			switch (requestCode) 
			{
			case REQUEST_REGISTER_CODE: //注册成功，将手机号码传往登录框
				
				// Registration hands back the number in the "telphone" extra, so the user only has
				// to type the password.
				telPhone.setText(data.getStringExtra("telphone"));
				
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		
	}
	
	
	

}
