/*
 * Shows the server page at /gd/app/user/help in a WebView with JavaScript enabled, with no query
 * parameters attached. The back button and the back key both go through back(), which returns
 * RESULT_OK to the caller and finishes; onResume and onPause mark the screen for Umeng page
 * analytics.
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
import com.umeng.analytics.MobclickAgent;

public class FeedBackActivity extends BaseActivity {
	private ImageButton mBack;
	private WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		setListener();
		webview.loadUrl(Constant.HTTP_URL+"/gd/app/user/help");
		WebSettings webSettings=webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.feedback_back);
		webview=(WebView) findViewById(R.id.feedback_webview);
	}

	private void setListener() {
		mBack.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedBackActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedBackActivity");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back:
			back();
			break;
		}
		// This is called for every click after the switch, so BaseActivity's click handling runs
		// even after back() has requested finish.
		super.onClick(v);
	}

	private void back() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted here; every key code still reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK){
           back(); 
        }
		return super.onKeyDown(keyCode, event);
	}
	
}
