/*
 * Inflates a map-choice sheet and hands all three buttons to one caller listener, which tells them
 * apart by view id. Because the window is full-screen, the area above the button panel belongs to
 * the popup itself. Taps there are detected by comparing the touch position with the panel's top,
 * not through PopupWindow's outside-touch handling.
 */
package com.alralio.yard.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alralio.yard.R;

/**
 * 选择导航地图的底部弹出框：高德、百度、取消三个按钮都交给调用者的监听处理（由它关闭弹框）；
 * 点按钮区域以外的地方关闭弹框。
 */
public class SelectMapPopwidow extends PopupWindow {

	private Button mGaode, mBaidu, mCancle;
	private View mMenuView;

	public SelectMapPopwidow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.pop_select_map_view, null);
		mGaode = (Button) mMenuView.findViewById(R.id.select_map_pop_gaode);
		mBaidu = (Button) mMenuView.findViewById(R.id.select_map_pop_baidu);
		mCancle = (Button) mMenuView.findViewById(R.id.select_map_pop_cancle);
		mGaode.setOnClickListener(itemsOnClick);
		mBaidu.setOnClickListener(itemsOnClick);
		mCancle.setOnClickListener(itemsOnClick);

		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable so the popup takes input ahead of the activity underneath while it is shown.
		setFocusable(true);
		// 半透明背景
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		// 点在按钮区域上方时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getTop is measured within the panel's parent, while getY is measured within the
				// root view, so the two agree only when the panel sits directly in the root; for
				// example, with the top at 1400 px, lifting at y 900 dismisses and lifting at 1500
				// does not.
				int top = mMenuView.findViewById(R.id.select_map_pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					dismiss();
				}
				// Returning true on ACTION_DOWN is what lets the root receive the matching
				// ACTION_UP; taps on the buttons are taken by the buttons first and never reach
				// this listener.
				return true;
			}
		});
	}
}
