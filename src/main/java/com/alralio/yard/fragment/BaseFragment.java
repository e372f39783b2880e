package com.alralio.yard.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 首页各个标签页的基类：一个 support Fragment，同时是它自己控件的点击监听器。
 * 子类在自己的 switch 之后调用 super.onClick(v)；这里没有要处理的控件，所以什么也不做。
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// 子类已经处理了自己的控件，基类没有要处理的点击
	}
}
