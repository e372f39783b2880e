/*
 * Shows the user's avatar and wallet balance and links to the wallet detail, top-up and withdrawal
 * screens. On creation it fetches the user's profile with the stored user id, saves it to
 * SharePreferenceUtils, and then fills the views from those stored values. Withdrawal is opened
 * for a result, and when it returns RESULT_OK the profile is fetched again so the balance shown is
 * current. Both the on-screen back button and the hardware back key go through back(), so the
 * activity always closes with RESULT_OK.
 */
package com.alralio.yard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.yard.Constant;
import com.alralio.yard.R;
import com.alralio.yard.custom.CircleImageView;
import com.alralio.yard.entity.User;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class WalletActivity extends BaseActivity{
	/**
	 * Request code used to recognise the withdrawal screen's result in onActivityResult.
	 */
	public static final int REQUEST_WITHDRAW_CODE = 1;
	private ImageButton mBack;
	private CircleImageView mImageview;
	private TextView mBalance;
	private Button mTopUp;
	private Button mSubmit;
	private TextView mWalletDetail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_wallet);
    	initView();
    	setListener();
    	userData();
    }
    /**
     * 描述：初始化控件
     */
    private void initView() {
		mBack = (ImageButton) findViewById(R.id.wallet_back);
		mImageview = (CircleImageView) findViewById(R.id.wallet_image);
		mBalance = (TextView) findViewById(R.id.wallet_price);
		mTopUp = (Button) findViewById(R.id.wallet_top_up);
		mSubmit = (Button) findViewById(R.id.wallet_submit);
		mWalletDetail = (TextView) findViewById(R.id.wallet_detail);
    }
    /**
     * 描述：监听
     */
    private void setListener() {
    	mBack.setOnClickListener(this);
    	mTopUp.setOnClickListener(this);
    	mSubmit.setOnClickListener(this);
    	mWalletDetail.setOnClickListener(this);
    }
    /**
     * 描述：设置数据
     */
    private void setUpView() {
    	// The launcher icon is used as placeholder, empty-URI and failure image, and results are
    	// cached in memory and on disk.
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
		.cacheOnDisc(true).build();
    	// Reads the head image path and balance from preferences, not from the fetched User, so it
    	// must run after setUserData has stored the new values.
    	ImageLoader.getInstance().displayImage(Constant.HTTP_URL+SharePreferenceUtils.getInstance(WalletActivity.this).getHeadImage(), mImageview, options);
    	mBalance.setText("¥"+SharePreferenceUtils.getInstance(WalletActivity.this).getBalance());
    }
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WalletActivity");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WalletActivity");
	}
    /**
     * 描述：用户信息
     */
    private void userData() {
    	// Called from onCreate and again after a successful withdrawal; each call overwrites the
    	// stored profile.
    	RequestMethondUtils.setUserData(SharePreferenceUtils.getInstance(WalletActivity.this).getUserId(), new RequestMethondUtils.CallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				int code = response.optInt("code", 0);
				switch (code) {
				case 1:
					JSONObject data = response.optJSONObject("data");
					// If the reply has code 1 but no "data" object, nothing is stored or redrawn
					// and no message is shown.
					if (data != null) {
						User user = new User();
						// Missing fields fall back to 0 for numbers and "" for text, so a partial
						// reply still overwrites every stored field.
						user.setUserId(data.optLong("id", 0));
						user.setNativeName(data.optString("usernickname", ""));
						user.setUserName(data.optString("userusername", ""));
						user.setTelphone(data.optString("usermobilephone", ""));
						user.setGender(data.optInt("usersex", 0));
						user.setHeadUrl(data.optString("userheadimage", ""));
						user.setIntegral(data.optString("userscore", ""));
						user.setBalance(data.optString("useraccount", ""));
						user.setFocusOn(data.optString("usercarenum", ""));
						user.setIntegralConsume(data.optString("scoreuse", ""));
						user.setHistoryConsume(data.optString("accountuse", ""));
						// Stored before setUpView runs, because setUpView reads the values back
						// from preferences.
						SharePreferenceUtils.getInstance(WalletActivity.this).setUserData(user);
						setUpView();
					}
					
					break;
				default:
					Toast.makeText(WalletActivity.this, response.optString("message", ""), Toast.LENGTH_LONG).show();
					break;
				}
				
				
			}
			
			@Override
			public void onFailure() {
				Toast.makeText(WalletActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
			}
		});
    	
    }
    
    @Override
    public void onClick(View v) {
    	Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.wallet_back:
			back();
			break;
		case R.id.wallet_detail:
			intent.setClass(this, WalletDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.wallet_top_up:
			intent.setClass(this, TopUpActivity.class);
			startActivity(intent);
			break;
		case R.id.wallet_submit:
			intent.setClass(this, WithDrawalActivity.class);
			// Started for a result so that a successful withdrawal triggers a fresh profile fetch.
			startActivityForResult(intent, REQUEST_WITHDRAW_CODE);
			break;
		default:
			break;
		}
    	super.onClick(v);
    }
    
    private void back() {
    	Intent intent = new Intent();
    	setResult(RESULT_OK, intent);
    	finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Gives the hardware back key the same RESULT_OK result as the on-screen back button.
			back();
			break;

		default:
			break;
		}
    	return super.onKeyDown(keyCode, event);
    }
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are inspected; among them only REQUEST_WITHDRAW_CODE triggers a
		// new userData() fetch.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_WITHDRAW_CODE:
				userData();
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
			
			break;
		}
		
	}
    
    
}
