/*
 * Opens the configured server's agreement page in a WebView. The URL is built from
 * Constant.HTTP_URL each time the page is created, so a changed server address applies on the next
 * visit.
 */
package com.alralio.yard.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.alralio.yard.Constant;
import com.alralio.yard.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The server's user agreement page in a WebView, with a back button.
 */
public class AgreementActivity extends BaseActivity {
	private ImageButton mBack;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		mBack = (ImageButton) findViewById(R.id.agreement_back);
		webview = (WebView) findViewById(R.id.agreement_webview);
		mBack.setOnClickListener(this);
		//协议页内的链接仍在本页打开
		webview.setWebViewClient(new WebViewClient());
		// The path starts with a slash, so HTTP_URL must be stored without one at its end.
		webview.loadUrl(Constant.HTTP_URL + "/gd/app/user/agreement");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics timing, which onPause ends.
		MobclickAgent.onPageStart("AgreementActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AgreementActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agreement_back:
			finish();
			break;
		}
		super.onClick(v);
	}
}
