/*
 * Dialog with a title and an editable text box that hands the typed text to a Handler. After
 * showDialog builds the window and finds the views, submit posts a Message whose what is the stype
 * given at construction and whose data holds the text under "message", then closes the dialog.
 * Cancel only closes it.
 */
package com.alralio.yard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alralio.yard.R;

/** 编写留言*/
public class EditorDialog extends Dialog {

	private Button cancle, submit;
	private TextView title;
	private EditText message;
	private Window window = null;
	private Handler mHandler;
	private int stype;

	public EditorDialog(Context context, int theme, Handler mHandler, int stype) {
		super(context, theme);
		this.mHandler = mHandler;
		this.stype = stype;
	}

	public void showDialog() {
		setContentView(R.layout.dialog_editor_view);
		// windowDeploy finds its views in the layout set on the previous line, so this order
		// matters.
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
				EditorDialog.this.cancel();
				return false;
			}
		});

		submit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Message msg = new Message();
				msg.what = stype;
				Bundle bundle = new Bundle();
				// The text is read at the moment submit is touched, not when it is typed.
				bundle.putString("message", message.getText().toString());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				EditorDialog.this.cancel();
				return false;
			}
		});
	}

	/**
	 * title is assigned only in windowDeploy, so this method and setMessage must be called after
	 * showDialog. A String argument selects this overload over Dialog's setTitle(CharSequence).
	 */
	public void setTitle(String text) {
		title.setText(text);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

}
