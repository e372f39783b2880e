/*
 * Shows the user's profile summary (head image, points, follows, balance and spending) and routes
 * taps on it to the matching detail screens. initView, run from onActivityCreated, binds the
 * widgets and then either asks the server for fresh user data or shows signed-out placeholders.
 * setListiner then makes this fragment the click handler for all of them. User data flows from the
 * server response into SharePreferenceUtils and from there into the views, because setData reads
 * the stored preferences rather than the response. Every screen is launched for a result, and a
 * RESULT_OK return refreshes the summary the same way initView does.
 */
package com.alralio.yard.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.yard.Constant;
import com.alralio.yard.R;
import com.alralio.yard.activity.EvaluationActivity;
import com.alralio.yard.activity.FocusListActivity;
import com.alralio.yard.activity.FootPrightActivity;
import com.alralio.yard.activity.IntegralActivity;
import com.alralio.yard.activity.LoginActivity;
import com.alralio.yard.activity.OrderListActivity;
import com.alralio.yard.activity.PersonalDetailActivity;
import com.alralio.yard.activity.SettingActivity;
import com.alralio.yard.activity.WalletActivity;
import com.alralio.yard.activity.WalletDetailActivity;
import com.alralio.yard.custom.CircleImageView;
import com.alralio.yard.entity.User;
import com.alralio.yard.utils.RequestMethondUtils;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 安德坊
 */
public class AnDeFragment extends BaseFragment{
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult treats all eight alike, so
	 * their values only need to differ from codes it should ignore. The wallet code is also reused
	 * for the points, balance and spending-history screens.
	 */
	private static final int REQUEST_PERSION_CODE  = 1;//个人详情请求码
	private static final int REQUEST_WALLET_CODE   = 2;//钱包请求码
	private static final int REQUEST_ORDER_CODE    = 3;//订单列表请求码
	private static final int REQUEST_FOOTPRINT_CODE = 4;//足迹详情请求码
	private static final int REQUEST_EVALUATION_CODE = 5;//我的评价请求码
	private static final int REQUEST_SETTING_CODE    = 6;//设置请求码
	private static final int REQUEST_LOGIN_CODE      = 7;//登陆请求码
	private static final int REQUEST_FOCUS_CODE      = 8;//关注列表请求码
	
	private CircleImageView mImage;  //头像
	private TextView mName;   //用户名
	private TextView mIntegral;//积分
	private TextView mFocusOn; //关注
	private TextView mBalance;  //余额
	private TextView mHistoryConsume;//历史消费
	private TextView mIntegralConsume;//积分消费
	private Button  mWallet;     //钱包
	private Button  mOrder;      //订单
	private Button  mFootprint;  //足迹
	private Button  mEvaluation; //评价
	private Button  mSetting;    //设置
	/**
	 * Tap areas around balance, spending history and points; each is wired in setListiner and told
	 * apart by id in onClick.
	 */
	private LinearLayout balanceLayout;
	private LinearLayout historyLayout;
	private LinearLayout integralLayout;
	private LinearLayout mFocusonLayout;//关注
	private LinearLayout mIntegralLayout;//积分
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ande, null);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView must run before setListiner because it assigns the widget fields that
		// setListiner registers; getView() is usable here since onCreateView has already returned
		// the inflated layout.
		super.onActivityCreated(savedInstanceState);
		
		initView();
		setListiner();
		
	}
	
	private void initView(){
		
		mImage    = (CircleImageView) getView().findViewById(R.id.fragment_ande_userhead);
		mName	=	(TextView) getView().findViewById(R.id.fragment_ande_username);
		mIntegral	=	(TextView) getView().findViewById(R.id.fragment_ande_integral);
		mFocusOn	=	(TextView) getView().findViewById(R.id.fragment_ande_focuson);
		mBalance	=	(TextView) getView().findViewById(R.id.fragment_ande_balance);
		mHistoryConsume	=	(TextView) getView().findViewById(R.id.fragment_ande_histoty_consume);
		mIntegralConsume	=	(TextView) getView().findViewById(R.id.fragment_ande_integral_consume);
		mWallet		  	=	(Button) getView().findViewById(R.id.fragment_ande_wallet);
		mOrder = (Button) getView().findViewById(R.id.fragment_ande_order);
		mFootprint = (Button) getView().findViewById(R.id.fragment_ande_footprint);
		mEvaluation	 = (Button) getView().findViewById(R.id.fragment_ande_evaluation);
		mSetting = (Button) getView().findViewById(R.id.fragment_ande_setting);
		balanceLayout = (LinearLayout) getView().findViewById(R.id.fragment_ande_balance_layout);
		historyLayout = (LinearLayout) getView().findViewById(R.id.fragment_ande_history_layout);
		integralLayout = (LinearLayout) getView().findViewById(R.id.fragment_ande_integral_layout);
		mIntegralLayout = (LinearLayout) getView().findViewById(R.id.fragment_ande_integral_layout_ss);
		mFocusonLayout = (LinearLayout) getView().findViewById(R.id.fragment_ande_focuson_layout_ss);
		
		// When logged in, cached values are not drawn yet: userData fetches fresh data, and
		// setData runs only after the response is stored, so until then the widgets keep their
		// layout defaults. Logged out, setData shows the placeholders at once.
		if (SharePreferenceUtils.getInstance(getActivity()).getLoginStaus()) {
			userData();
		} else {
			setData();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported as a pair from onResume and onPause under the same name,
		// so the analytics agent can time each visit.
		MobclickAgent.onPageStart("AnDeFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AnDeFragment"); 
	}
	private void setData(){
		// Login status is read again here because onActivityResult and the fetch callback both
		// call this, and the user may have logged out in between.
		if(SharePreferenceUtils.getInstance(getActivity()).getLoginStaus()){
			// The launcher icon shows while loading, for an empty path and on failure; memory and
			// disk caching let a reopened screen reuse the head image without downloading it
			// again.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.cacheInMemory(true).cacheOnDisc(true).build();
			// The stored head value is appended to Constant.HTTP_URL to form the address that is
			// loaded into the round head view.
			ImageLoader.getInstance().displayImage(Constant.HTTP_URL+SharePreferenceUtils.getInstance(getActivity()).getHeadImage(), mImage, options);
			mName.setText(SharePreferenceUtils.getInstance(getActivity()).getNickName());
			mIntegral.setText(SharePreferenceUtils.getInstance(getActivity()).getIntegral());
			mFocusOn.setText(SharePreferenceUtils.getInstance(getActivity()).getFocusOn());
			// Money values get a ¥ prefix, so a stored balance of 35.5 shows as ¥35.5; points and
			// follow counts are shown exactly as stored.
			mBalance.setText("¥"+SharePreferenceUtils.getInstance(getActivity()).getBalance());
			mHistoryConsume.setText("¥"+SharePreferenceUtils.getInstance(getActivity()).getHistoryConsume());
			mIntegralConsume.setText(SharePreferenceUtils.getInstance(getActivity()).getIntegralConsume());
		}else{
			// Signed out, every figure resets to plain 0 without the ¥ sign, and the name slot
			// shows the login prompt text.
			mImage.setImageResource(R.drawable.head_normal);
			mIntegral.setText("0");
			mFocusOn.setText("0");
			mBalance.setText("0");
			mHistoryConsume.setText("0");
			mIntegralConsume.setText("0");
			mName.setText("登录");
		}
	}
	
	private void setListiner(){
		// The fragment itself is the listener for all thirteen views, and onClick tells them apart
		// by id.
		mImage.setOnClickListener(this);
		mIntegral.setOnClickListener(this);
		mWallet.setOnClickListener(this);
		mOrder.setOnClickListener(this);
		mFootprint.setOnClickListener(this);
		mEvaluation.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mFocusOn.setOnClickListener(this);
		balanceLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		integralLayout.setOnClickListener(this);
		mIntegralLayout.setOnClickListener(this);
		mFocusonLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// One Intent is built per tap and given a target only in the matching case. Every case but
		// settings first checks the stored login flag and sends a signed-out user to loginAccount
		// instead.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.fragment_ande_userhead:
			if(SharePreferenceUtils.getInstance(getActivity()).getLoginStaus()){
				intent.setClass(getActivity(), PersonalDetailActivity.class);
				startActivityForResult(intent, REQUEST_PERSION_CODE);
			} else {
				loginAccount();
			}
			
			break;
		// Both points areas open the same points screen.
		case R.id.fragment_ande_integral_layout_ss:
		case R.id.fragment_ande_integral_layout:
			if(SharePreferenceUtils.getInstance(getActivity()).getLoginStaus()){
				intent.setClass(getActivity(), IntegralActivity.class);
				startActivityForResult(intent, REQUEST_WALLET_CODE);
			} else {
				loginAccount();
			}
			
			break;
		case R.id.fragment_ande_focuson_layout_ss:
			if(SharePreferenceUtils.getInstance(getActivity()).getLoginStaus()){
				intent.setClass(getActivity(), FocusListActivity.class);
				startActivityForResult(intent, REQUEST_FOCUS_CODE);
			} else {
				loginAccount();
			}
			
			break;
		case R.id.fragment_ande_balance_layout:
			if(SharePreferenceUtils.getInstance(getActivity()).getLoginStaus()){
				intent.setClass(getActivity(), WalletActivity.class);
				startActivityForResult(intent, REQUEST_WALLET_CODE);
			} else {
				loginAccount();
			}
			break;
			
		// The spending-history area opens the wallet detail screen rather than the wallet itself.
		case R.id.fragment_ande_history_layout:
			if(SharePreferenceUtils.getInstance(getActivity()).getLoginStaus()){
				intent.setClass(getActivity(), WalletDetailActivity.class);
				startActivityForResult(intent, REQUEST_WALLET_CODE);
			} else {
				loginAccount();
			}
			break;
		case R.id.fragment_ande_wallet:
			if(SharePreferenceUtils.getInstance(getActivity()).getLoginStaus()){
				intent.setClass(getActivity(), WalletActivity.class);
				startActivityForResult(intent, REQUEST_WALLET_CODE);
			} else {
				loginAccount();
			}
			break;
		case R.id.fragment_ande_order:
			if(SharePreferenceUtils.getInstance(getActivity()).getLoginStaus()){
				intent.setClass(getActivity(), OrderListActivity.class);
				startActivityForResult(intent, REQUEST_ORDER_CODE);
			} else {
				loginAccount();
			}
			break;
		case R.id.fragment_ande_footprint:
			if(SharePreferenceUtils.getInstance(getActivity()).getLoginStaus()){
				intent.setClass(getActivity(), FootPrightActivity.class);
				startActivityForResult(intent, REQUEST_FOOTPRINT_CODE);
			} else {
				loginAccount();
			}
			break;
		case R.id.fragment_ande_evaluation:
			if(SharePreferenceUtils.getInstance(getActivity()).getLoginStaus()){
				intent.setClass(getActivity(), EvaluationActivity.class);
				startActivityForResult(intent, REQUEST_EVALUATION_CODE);
			} else {
				loginAccount();
			}
			
			break;
		// Settings opens whether or not the user is logged in.
		case R.id.fragment_ande_setting:
			intent.setClass(getActivity(), SettingActivity.class);
			startActivityForResult(intent, REQUEST_SETTING_CODE);
			break;
		// Registered views without a case, the points and follow-count text views, end here and
		// only reach super.onClick.
		default:
			break;
		}
		
		// The base class sees every click, after any screen for it has been launched.
		super.onClick(v);
	}
	
	/**
	 * Login is launched for a result with its own code, so returning from it triggers the refresh
	 * in onActivityResult.
	 */
	private void loginAccount() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivityForResult(intent, REQUEST_LOGIN_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK returns refresh anything; a cancelled screen leaves the summary untouched
		// and also skips super.onActivityResult.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			// The empty login case falls through, so a successful login gets the same refresh as
			// every other screen.
			case REQUEST_LOGIN_CODE://需要登录
				
			case REQUEST_PERSION_CODE:
			case REQUEST_WALLET_CODE:
			case REQUEST_ORDER_CODE: 
			case REQUEST_FOOTPRINT_CODE:
			case REQUEST_EVALUATION_CODE:
			case REQUEST_SETTING_CODE:
			case REQUEST_FOCUS_CODE:
				// Login state is checked again after the screen returns: still logged in means a
				// server refresh, logged out means placeholders.
				if(SharePreferenceUtils.getInstance(getActivity()).getLoginStaus()){
					userData();
				} else {
					setData();
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;

		default:
			break;
		}
	}
	
	private void userData(){
		// Requests the profile for the stored user id; the views change only after the callback
		// has stored the answer.
		RequestMethondUtils.setUserData(SharePreferenceUtils.getInstance(getActivity()).getUserId(), new RequestMethondUtils.CallBack() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// A fragment left before the answer has no activity, so the answer is dropped.
				if (getActivity() == null) {
					return;
				}
				// A missing code reads as 0 and takes the error path, which shows the server
				// message, or an empty toast when there is none.
				switch (response.optInt("code", 0)) {
				case 1:
					// With code 1 but no data object, nothing is stored or redrawn.
					JSONObject data = response.optJSONObject("data");
					if (data != null) {
						// Each field falls back to 0 or an empty string when absent, so a partial
						// answer still saves. For example,
						// {"userscore":"120","useraccount":"35.5"} stores points 120 and balance
						// 35.5, later shown as 120 and ¥35.5.
						User user = new User();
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
						// Saving must come before setData, because setData reads the preferences
						// and not this User object; in the reverse order it would redraw the old
						// values.
						SharePreferenceUtils.getInstance(getActivity()).setUserData(user);
						setData();
					}
					break;

				default:
					Toast.makeText(getActivity(), response.optString("message", ""), Toast.LENGTH_LONG).show();
					break;
				}
			}
			
			@Override
			public void onFailure() {
				// Same detached check as onSuccess, since the toast needs the activity as its
				// context.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "请求网络失败！", Toast.LENGTH_LONG).show();
			}
			
		});
	}
}
