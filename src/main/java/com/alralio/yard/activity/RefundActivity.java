/*
 * Shows a fixed refund-status screen whose only action is the back button, handled in the shared
 * onClick.
 */
package com.alralio.yard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.alralio.yard.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shown after a refund has been requested: the request state and a back button.
 */
public class RefundActivity extends BaseActivity {
	private ImageButton mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		mBack = (ImageButton) findViewById(R.id.refund_back);
		// The back button reports to this activity's onClick.
		mBack.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes the analytics timing started in onResume.
		MobclickAgent.onPageStart("RefundActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RefundActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refund_back:
			finish();
			break;
		}
		super.onClick(v);
	}
}
