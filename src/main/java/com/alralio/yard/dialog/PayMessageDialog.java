/*
 * Dialog with a title and an editable message, built from the same layout and view ids as
 * EditorDialog. Both buttons only close the dialog here. submit is public, and because a view
 * holds one touch listener, a caller that sets its own listener on submit after showDialog
 * replaces the closing one. The text can be preset with setMessage but is not read within this
 * class.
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
import android.widget.EditText;
import android.widget.TextView;

import com.alralio.yard.R;

/**
 * 支付留言对话框
 *
 */
public class PayMessageDialog extends Dialog {

	private Button cancle;
	public Button submit;
	private TextView title;
	private EditText message;
	private Window window = null;

	public PayMessageDialog(Context context, int theme) {
		super(context, theme);
	}

	public void showDialog() {
		// Shares dialog_editor_view, so the editor_dialog ids below must exist in that layout.
		setContentView(R.layout.dialog_editor_view);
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
		title = (TextView) window.findViewById(R.id.editor_dialog_title);
		message = (EditText) window.findViewById(R.id.editor_dialog_message);
		cancle = (Button) window.findViewById(R.id.editor_dialog_cancle);
		submit = (Button) window.findViewById(R.id.editor_dialog_submit);

		cancle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PayMessageDialog.this.cancel();
				return false;
			}
		});
		submit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PayMessageDialog.this.cancel();
				return false;
			}
		});
	}

	/**
	 * Needs showDialog first, because title and message are assigned in windowDeploy.
	 */
	public void setTitle(String text) {
		title.setText(text);
	}

	public void setMessage(String text) {
		message.setText(text);
	}
}
