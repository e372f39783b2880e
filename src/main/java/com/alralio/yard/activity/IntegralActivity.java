/*
 * Shows the user's integral page from the server in a WebView, passing the stored user id as the
 * user_id query parameter, with JavaScript enabled. The back button and the back key return
 * RESULT_OK through back() and finish; onResume and onPause mark the page for Umeng analytics.
 */
package com.alralio.yard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.alralio.yard.Constant;
import com.alralio.yard.R;
import com.alralio.yard.utils.SharePreferenceUtils;
import com.umeng.analytics.MobclickAgent;

public class IntegralActivity extends BaseActivity {
	private ImageButton mBack;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		initView();
		setListener();
		// The id is read from SharePreferenceUtils each time the activity is created, so the page
		// always reflects the user stored at launch of this screen.
		webview.loadUrl(Constant.HTTP_URL + "/gd/app/user/integral"+"?user_id="+SharePreferenceUtils.getInstance(this).getUserId());
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.integral_back);
		webview = (WebView) findViewById(R.id.integral_webview);
	}

	private void setListener() {
		mBack.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("IntegralActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IntegralActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.integral_back:
			back();
			break;
		}
		// This runs for every click, so BaseActivity still sees the back button's click after
		// finish has been requested.
		super.onClick(v);
	}

	private void back() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

}
