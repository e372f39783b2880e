/*
 * Displays the server's cooperative detail page in a WebView for the id passed in the intent, with
 * JavaScript enabled; the back button finishes the activity, and onResume and onPause bracket the
 * screen as a Umeng analytics page.
 */
package com.alralio.yard.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.alralio.yard.Constant;
import com.alralio.yard.R;
import com.umeng.analytics.MobclickAgent;

public class CooperativeDetailActivity extends BaseActivity {
	private long coopId;
	private ImageButton mBack;
	private WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cooperative_detail);
		// A missing extra gives 0, which is still sent as coop_id=0 in the URL below.
		coopId=getIntent().getLongExtra("coopId", 0);
		mBack = (ImageButton) findViewById(R.id.cooperative_detail_back);
		webview=(WebView) findViewById(R.id.cooperative_detail_webview);
		mBack.setOnClickListener(this);
		webview.loadUrl(Constant.HTTP_URL+"/gd/app/coop/cooperDetail?coop_id="+coopId);
		WebSettings webSettings=webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CooperativeDetailActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CooperativeDetailActivity");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cooperative_detail_back:
			finish();
			break;
		}
		// This runs for every click, after the back case too, so BaseActivity's own click handling
		// still applies.
		super.onClick(v);
	}
}
