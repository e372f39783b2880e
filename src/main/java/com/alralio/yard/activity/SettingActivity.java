/*
 * Settings screen that opens personal details (login required), feedback and about pages, shows
 * and clears the cache size, shows the app version, and logs out. initView sets the logout
 * button's visibility from the saved login flag, and onActivityResult checks that flag again after
 * LoginActivity returns. Closing by the button, the back key or logout sets RESULT_OK so the
 * caller can refresh its own state.
 */
package com.alralio.yard.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alralio.yard.R;
import com.alralio.yard.utils.DataCleanManager;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseActivity {

	/**
	 * Request code for LoginActivity, matched again in onActivityResult.
	 */
	private static final int REQUEST_LOGIN_CODE = 1;
	private ImageButton mBack;
	private TextView mDataSize;
	private Button mPersonalData;
	private Button mClearCache;
	private Button mFackBack;
	private Button mAboutUs;
	private Button mEdit;
	private TextView mVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		setListener();
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.setting_back);
		mPersonalData = (Button) findViewById(R.id.setting_persional_details);
		mClearCache = (Button) findViewById(R.id.setting_clear_cache);
		mFackBack = (Button) findViewById(R.id.setting_about_fackback);
		mAboutUs = (Button) findViewById(R.id.setting_about_us);
		mEdit = (Button) findViewById(R.id.setting_about_edit);
		mDataSize = (TextView) findViewById(R.id.setting_clear_num);
		mVersion = (TextView) findViewById(R.id.setting_about_version);

		// The logout button is shown only while the saved login flag is true.
		if (SharePreferenceUtils.getInstance(this).getLoginStaus()) {
			mEdit.setVisibility(View.VISIBLE);
		} else {
			mEdit.setVisibility(View.GONE);
		}

		// If computing the cache size throws, the label keeps its layout text. A failure reading
		// the version below likewise leaves its label unchanged.
		try {
			mDataSize.setText(DataCleanManager.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			mVersion.setText("版本：v_" + getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		mBack.setOnClickListener(this);
		mPersonalData.setOnClickListener(this);
		mClearCache.setOnClickListener(this);
		mFackBack.setOnClickListener(this);
		mAboutUs.setOnClickListener(this);
		mEdit.setOnClickListener(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SettingActivity");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingActivity");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.setting_back:
			back();
			break;
		case R.id.setting_persional_details:
			// Without a login this starts LoginActivity for a result instead, and the user must
			// tap again after logging in.
			if (SharePreferenceUtils.getInstance(this).getLoginStaus()) {
				intent.setClass(this, PersonalDetailActivity.class);
				startActivity(intent);
			} else {
				getLogin();
			}
			break;
		case R.id.setting_clear_cache:
			// Clears the app caches here and the image loader's disc cache below. The size label
			// is blanked rather than computed again.
			DataCleanManager.clearAllCache(this);
			mDataSize.setText("");
			ImageLoader.getInstance().getDiscCache().clear();
			break;
		case R.id.setting_about_us:
			intent.setClass(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_about_fackback:
			intent.setClass(this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_about_edit:
			// Logout ends the analytics profile session, clears only the login flag, and finishes
			// with RESULT_OK so the caller can update its logged-in views.
			MobclickAgent.onProfileSignOff();
			SharePreferenceUtils.getInstance(this).setLoginStaus(false);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}

		super.onClick(v);
	}

	private void getLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivityForResult(intent, REQUEST_LOGIN_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled login, leave the logout button as it
		// was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_LOGIN_CODE:
				if (SharePreferenceUtils.getInstance(this).getLoginStaus()) {
					mEdit.setVisibility(View.VISIBLE);
				} else {
					mEdit.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void back() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the versionName of this app's own package. It throws if the package info cannot be
	 * found, and initView catches that.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// 获取当前应用的包信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;
		return version;
	}
}
