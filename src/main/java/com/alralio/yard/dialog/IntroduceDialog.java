/*
 * Information dialog showing a title and a message, with one button that closes it. showDialog
 * sets the layout, centers the window and finds the views. Touches outside the window do not
 * dismiss it, so the button is the on-screen way out.
 */
package com.alralio.yard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alralio.yard.R;

/** 功能介绍*/
public class IntroduceDialog extends Dialog {

	private Window window = null;
	private TextView mTitle, mMessage;
	private Button mSubmit;

	public IntroduceDialog(Context context, int theme) {
		super(context, theme);
	}

	public void showDialog() {
		setContentView(R.layout.dialog_introduce_view);
		windowDeploy(0, 0);
		setCanceledOnTouchOutside(false);
		show();
	}

	public void windowDeploy(int x, int y) {
		window = getWindow();
		window.setBackgroundDrawableResource(R.color.dialog_bg);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = x;
		wl.y = y;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		mTitle = (TextView) window.findViewById(R.id.dialog_introduce_title);
		mMessage = (TextView) window.findViewById(R.id.dialog_introduce_message);
		mSubmit = (Button) window.findViewById(R.id.dialog_introduce_submit);

		// Cancels on the first touch event the button receives; returning false leaves that event
		// to the button's own handling.
		mSubmit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				IntroduceDialog.this.cancel();
				return false;
			}
		});
	}

	/**
	 * mTitle and mMessage are set only by windowDeploy, so both setters must be called after
	 * showDialog.
	 */
	public void setTitle(String text) {
		mTitle.setText(text);
	}

	public void setMessage(String text) {
		mMessage.setText(text);
	}

}
