/*
 * Edits the user profile. setData fills the form from the locally stored profile. onClick checks
 * the nickname and the gender before saveUserData posts them. A successful answer rewrites the
 * local store from the returned user, so the new values are kept on the device.
 */
package com.alralio.yard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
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

/**
 * The stored profile (head, nickname, name, phone, gender). The nickname and the gender
 * (1 男, 2 女) can be changed and saved to the server; a saved profile is stored again and the
 * screen finishes with RESULT_OK.
 */
public class PersonalDetailActivity extends BaseActivity {
	private ImageButton mBack;
	private Button mSave;
	private CircleImageView mImage;//头像
	private EditText mNickName;//昵称
	private TextView mName;//用户名
	private TextView mTelphone;//手机号
	private RadioGroup mGender;//性别

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persion);
		initView();
		setListener();
		setData();
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.persional_data_back);
		mSave = (Button) findViewById(R.id.persional_data_save);
		mImage = (CircleImageView) findViewById(R.id.persion_detail_image);
		mNickName = (EditText) findViewById(R.id.persion_detail_nickname);
		mName = (TextView) findViewById(R.id.persion_detail_name);
		mTelphone = (TextView) findViewById(R.id.persion_detail_telphone);
		mGender = (RadioGroup) findViewById(R.id.persion_detail_gender);
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mSave.setOnClickListener(this);
	}

	//显示本地存储的用户资料
	private void setData() {
		SharePreferenceUtils share = SharePreferenceUtils.getInstance(this);
		// The default head image shows while loading, for an empty path and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.head_normal)
				.showImageForEmptyUri(R.drawable.head_normal)
				.showImageOnFail(R.drawable.head_normal)
				.cacheInMemory(true).cacheOnDisc(true).build();
		// The stored head path is appended to the root address.
		ImageLoader.getInstance().displayImage(Constant.HTTP_URL + share.getHeadImage(), mImage, options);
		// Only the nickname is editable; the name and phone are display-only text.
		mNickName.setText(share.getNickName());
		mName.setText(share.getUserName());
		mTelphone.setText(share.getTelPhone());
		// A stored gender other than 1 or 2 leaves both buttons unchecked, so saving then asks for
		// a gender first.
		switch (share.getGender()) {
		case 1:
			mGender.check(R.id.persion_detail_gender_boy);
			break;
		case 2:
			mGender.check(R.id.persion_detail_gender_girl);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PersonalDetailActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonalDetailActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.persional_data_back://返回
			finish();
			break;
		case R.id.persional_data_save://保存
			// A nickname made only of spaces counts as empty.
			if (TextUtils.isEmpty(mNickName.getText().toString().trim())) {
				Toast.makeText(this, "请输入昵称！", Toast.LENGTH_LONG).show();
			} else if (mGender.getCheckedRadioButtonId() == -1) {
				Toast.makeText(this, "请选择性别！", Toast.LENGTH_LONG).show();
			} else {
				saveUserData();
			}
			break;
		}
		super.onClick(v);
	}

	//提交修改后的昵称和性别
	private void saveUserData() {
		// The girl button maps to 2; any other checked button maps to 1.
		int gender = mGender.getCheckedRadioButtonId() == R.id.persion_detail_gender_girl ? 2 : 1;
		// The trimmed nickname is sent, matching the check in onClick.
		RequestMethondUtils.saveUserData(SharePreferenceUtils.getInstance(this).getUserId(),
				mNickName.getText().toString().trim(), gender, new RequestMethondUtils.CallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						switch (response.optInt("code", 0)) {
						case 1:
							JSONObject data = response.optJSONObject("data");
							// Without data the answer still counts as saved, but the local profile
							// is not rewritten.
							if (data != null) {
								//与登录后相同的方式存储用户数据
								User user = new User();
								// Missing fields fall back to 0 or an empty string, so the user
								// stored here may carry those defaults.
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
								SharePreferenceUtils.getInstance(PersonalDetailActivity.this).setUserData(user);
							}
							Toast.makeText(PersonalDetailActivity.this, "保存成功！", Toast.LENGTH_LONG).show();
							setResult(RESULT_OK, new Intent());
							finish();
							break;
						default:
							Toast.makeText(PersonalDetailActivity.this, response.optString("message", ""),
									Toast.LENGTH_LONG).show();
							// A rejected save keeps the page open with the user's edits.
							break;
						}
					}

					@Override
					public void onFailure() {
						// The form stays filled, so saving can be tried again.
						Toast.makeText(PersonalDetailActivity.this, "请求网络失败！", Toast.LENGTH_LONG).show();
					}
				});
	}
}
