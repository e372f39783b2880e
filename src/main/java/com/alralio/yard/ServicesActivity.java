/*
 * Pre-fills the field from Constant.HTTP_URL. A save writes the trimmed text both to private
 * preferences and to the static field, so pages opened afterwards use it without a restart.
 * readServerUrl is the matching read used at start-up.
 */
package com.alralio.yard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alralio.yard.activity.BaseActivity;

/**
 * 服务器设置：显示当前的服务器地址，保存时写入本地存储（Constant.SERVICES_PREFS_NAME 文件的
 * Constant.SERVICES_PREFS_KEY 键），立即生效，然后关闭页面。下次启动由 MyApplication 读回。
 */
public class ServicesActivity extends BaseActivity {

	private EditText mUrl;     //服务器地址输入框
	private Button mSave;      //保存按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_services);
		mUrl = (EditText) findViewById(R.id.urlconfig);
		mSave = (Button) findViewById(R.id.btn_done);
		mUrl.setText(Constant.HTTP_URL);
		// Puts the cursor after the text so editing starts at its end.
		mUrl.setSelection(mUrl.getText().length());
		mSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			String url = mUrl.getText().toString().trim();
			// commit writes synchronously, so the value is stored before finish closes the page.
			getSharedPreferences(Constant.SERVICES_PREFS_NAME, Context.MODE_PRIVATE)
					.edit().putString(Constant.SERVICES_PREFS_KEY, url).commit();
			Constant.HTTP_URL = url;
			Toast.makeText(this, "服务器地址已保存", Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 读出保存的服务器地址；没保存过时得到默认地址。
	 */
	public static String readServerUrl(Context context) {
		// A saved empty address comes back as the empty string, not the default, because the key
		// then exists.
		return context.getSharedPreferences(Constant.SERVICES_PREFS_NAME, Context.MODE_PRIVATE)
				.getString(Constant.SERVICES_PREFS_KEY, Constant.DEFAULT_HTTP_URL);
	}
}
