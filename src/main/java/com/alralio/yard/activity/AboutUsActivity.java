/*
 * Builds a static about screen: the version line is filled in once in onCreate, and the back
 * button goes through the shared onClick.
 */
package com.alralio.yard.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alralio.yard.R;
import com.umeng.analytics.MobclickAgent;

/**
 * About page: app name, the version from the package info and a short sentence.
 */
public class AboutUsActivity extends BaseActivity {
	private ImageButton mBack;
	private TextView mVersion;//版本号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		mBack = (ImageButton) findViewById(R.id.about_us_back);
		mVersion = (TextView) findViewById(R.id.textView1);
		mBack.setOnClickListener(this);
		// Shows the app name, a space, then "V" followed by the package versionName.
		mVersion.setText(getString(R.string.app_name) + " " + getVersionName());
	}

	//读取包信息中的版本名
	private String getVersionName() {
		try {
			return "V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup of its own package fails, only the name and a trailing space remain.
			return "";
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so analytics times this page.
		MobclickAgent.onPageStart("AboutUsActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutUsActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_us_back:
			finish();
			break;
		}
		super.onClick(v);
	}
}
