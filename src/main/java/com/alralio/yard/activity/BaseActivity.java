package com.alralio.yard.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 所有界面的基类：一个支持 Fragment 的 Activity，同时是它自己控件的点击监听器。
 * 每个子类在自己的 switch 之后调用 super.onClick(v)；这里不认识任何控件，所以什么也不做。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// 子类已经处理了自己的控件，基类没有要处理的点击
	}
}
