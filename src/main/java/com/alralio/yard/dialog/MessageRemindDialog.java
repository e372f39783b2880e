/*
 * Reminder dialog with a title, a message and two buttons. showDialog sets the layout, and
 * windowDeploy centers the window and finds the views. Cancel is wired here to close the dialog,
 * while submit is public and gets no listener here, so callers attach their own action to it after
 * showDialog.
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

/** 留言提醒*/
public class MessageRemindDialog extends Dialog {

	private Button cancle;
	public Button submit;
	private TextView title, message;
	private Window window = null;

	public MessageRemindDialog(Context context, int theme) {
		super(context, theme);
	}

	public void showDialog() {
		setContentView(R.layout.dialog_message_remind_view);
		windowDeploy(0, 0);
		setCanceledOnTouchOutside(true);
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
		title = (TextView) window.findViewById(R.id.message_remind_title);
		message = (TextView) window.findViewById(R.id.message_remind_message);
		cancle = (Button) window.findViewById(R.id.message_remind_cancle);
		// submit stays null until windowDeploy has run, so callers must reach it only after
		// showDialog.
		submit = (Button) window.findViewById(R.id.message_remind_submit);

		cancle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MessageRemindDialog.this.cancel();
				return false;
			}
		});
	}

	/**
	 * Like setMessage, this works only after showDialog, because the views are found in
	 * windowDeploy.
	 */
	public void setTitle(String text) {
		title.setText(text);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

}
