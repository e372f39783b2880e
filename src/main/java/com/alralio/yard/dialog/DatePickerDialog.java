/*
 * Date picker dialog that reports the chosen date to a Handler. showDialog sets the layout, then
 * windowDeploy centers the window, finds the views, seeds the picker with today's date and wires
 * the buttons. The picker's listener keeps mYear, mMonth and mDay current. Submit posts a Message
 * whose what is the type given at construction and whose data holds getDate() under "date", then
 * closes the dialog.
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
import android.widget.DatePicker;

import com.alralio.yard.R;

import java.util.Calendar;

/** 选择日期*/
public class DatePickerDialog extends Dialog {

	public Button mCancle, mSubmit;
	private Window window = null;
	private DatePicker datePicker;
	private int mYear, mMonth, mDay;
	private int type;
	private Handler mHandler;

	/**
	 * type lets one Handler tell several pickers apart; mHandler must be non-null before submit is
	 * touched.
	 */
	public DatePickerDialog(Context context, int theme, Handler mHandler, int type) {
		super(context, theme);
		this.mHandler = mHandler;
		this.type = type;
	}

	public void showDialog() {
		setContentView(R.layout.dialog_datepicker_view);
		// Must follow setContentView, because windowDeploy looks up views in the layout set on the
		// previous line.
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
		datePicker = (DatePicker) window.findViewById(R.id.datepicker_dialog_datepicker);
		mCancle = (Button) window.findViewById(R.id.datepicker_dialog_cancle);
		mSubmit = (Button) window.findViewById(R.id.datepicker_dialog_submit);
		/* 取得当前时间 */
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);// 取得月份是少一个月，所以要加1
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
			}
		});

		mCancle.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DatePickerDialog.this.cancel();
				return false;
			}
		});

		mSubmit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs on a touch event the button receives; returning false leaves the event to
				// the button's own handling.
				Message msg = new Message();
				msg.what = type;
				Bundle bundle = new Bundle();
				bundle.putString("date", getDate());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				DatePickerDialog.this.cancel();
				return false;
			}
		});

	}

	/**
	 * Builds year-MM-dd with zero padding on month and day, where month is mMonth plus one. For
	 * mMonth 2 and mDay 7, month is 3 and the third branch gives year-03-07. For mMonth 10 and
	 * mDay 25, month is 11 and the last branch gives year-11-25.
	 */
	public String getDate() {
		int month = mMonth + 1;
		if (month >= 10 && mDay < 10) {
			return mYear + "-" + month + "-" + "0" + mDay;
		} else if (month < 10 && mDay >= 10) {
			return mYear + "-" + "0" + month + "-" + mDay;
		} else if (mMonth < 10 && mDay < 10) {
			return mYear + "-" + "0" + month + "-" + "0" + mDay;
		} else {
			return mYear + "-" + month + "-" + mDay;
		}
	}

}
