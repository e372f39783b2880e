/*
 * Builds a bottom date-range picker entirely in code and reports the chosen check-in and check-out
 * dates to the caller through a Handler. The calendar card's choose listener keeps startTime and
 * finishTime current as the user taps days. The confirm button sends only when both are non-empty,
 * so the caller gets either a complete range or no message at all. Cancel dismisses without
 * sending anything.
 */
package com.alralio.yard.pop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alralio.yard.calendar.MyCalendarCard;
import com.alralio.yard.calendar.OnChooseListener;

/**
 * 选择入住、离开日期的底部弹出框（界面用代码搭建）：日历卡片（标题行的"<"、">"翻月），
 * 显示已选区间的文字，取消和确定按钮。选好区间后点确定，向handler发送what=10的消息，
 * msg.getData()里startTime、finishTime是"年-月-日"（不补零，如2026-12-5），然后关闭。
 */
public class SelectCalendarPopWindow extends PopupWindow {

	/** 发给handler的消息what */
	private static final int SELECT_CALENDAR_CODE = 10;

	private MyCalendarCard calendarCard;
	private TextView mResult;
	private Button mCancle;
	private Button mSubmit;
	/**
	 * An empty string means "not chosen yet" and the confirm check tests exactly for that; a null
	 * here would throw in equals, so these fields must never be set to null.
	 */
	private String startTime = "";
	private String finishTime = "";

	public SelectCalendarPopWindow(Activity context, final Handler handler) {
		super(context);
		// Converts 10 dp to pixels; at density 3.0 the padding is 30 px, and the cast truncates,
		// so 10 × 1.75 = 17.5 becomes 17.
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (10 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(context);
		title.setText("请选择入住和离开日期");
		title.setGravity(Gravity.CENTER);
		title.setTextColor(0xFF333333);
		title.setTextSize(16);
		layout.addView(title, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		calendarCard = new MyCalendarCard(context);
		calendarCard.setCanClick(true);
		layout.addView(calendarCard, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mResult = new TextView(context);
		mResult.setGravity(Gravity.CENTER);
		mResult.setTextColor(0xFF333333);
		mResult.setPadding(0, padding, 0, padding);
		layout.addView(mResult, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		mCancle = new Button(context);
		mCancle.setText("取消");
		mSubmit = new Button(context);
		mSubmit.setText("确定");
		buttons.addView(mCancle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mSubmit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		calendarCard.setOnChooseListener(new OnChooseListener() {

			@Override
			public void onSingleChoose(int day) {
				// 只选了入住日期
				startTime = calendarCard.year + "-" + calendarCard.month + "-" + day;
				// Clearing finishTime makes a new single pick discard any earlier range, so
				// confirm is refused until a second day is chosen.
				finishTime = "";
				mResult.setText("入住：" + startTime + "  请选择离开日期");
			}

			@Override
			public void onDoubleChoose(int[] days) {
				// Both dates take the card's current year and month, so a reported range always
				// lies in one displayed month; for example, year 2026, month 12 and days {5,6,7}
				// give 2026-12-5 and 2026-12-7.
				startTime = calendarCard.year + "-" + calendarCard.month + "-" + days[0];
				finishTime = calendarCard.year + "-" + calendarCard.month + "-" + days[days.length - 1];
				mResult.setText("入住：" + startTime + "  离开：" + finishTime);
			}
		});

		mCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The parameter is copied to a final local so the anonymous listener can use it for the
		// toast.
		final Activity activity = context;
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After only a single pick, finishTime is empty, so this branch shows the toast
				// and leaves the window open for another try.
				if (startTime.equals("") || finishTime.equals("")) {
					Toast.makeText(activity, "请选择入住和离开日期！", Toast.LENGTH_LONG).show();
					return;
				}
				// obtainMessage takes a pooled Message with what set to 10. The receiving handler
				// must read the startTime and finishTime keys from getData.
				Message msg = handler.obtainMessage(SELECT_CALENDAR_CODE);
				Bundle bundle = new Bundle();
				bundle.putString("startTime", startTime);
				bundle.putString("finishTime", finishTime);
				msg.setData(bundle);
				handler.sendMessage(msg);
				// Dismissing happens only after the message has been queued, so the handler always
				// receives the dates before the picker closes.
				dismiss();
			}
		});

		// Full width with the height wrapping the built layout; focusable lets the calendar and
		// buttons take input while the popup is shown.
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}
}
