/*
 * Shows a clickable calendar card and returns the chosen day range to the calling activity. When a
 * range is picked, its first and last days are joined with the card's year and month into
 * startTime and finishTime strings. These are set as an OK result and the activity finishes; a
 * single-day pick does nothing.
 */
package com.alralio.yard.calendar;

import android.content.Intent;
import android.os.Bundle;

import com.alralio.yard.R;
import com.alralio.yard.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyCalendarActivity extends BaseActivity {

	private MyCalendarCard calendarCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_calendar);
		calendarCard = (MyCalendarCard) findViewById(R.id.mycalendar_calendarcard);
		calendarCard.setCanClick(true);
		calendarCard.setOnChooseListener(new OnChooseListener() {

			@Override
			public void onSingleChoose(int day) {
				
			}

			@Override
			public void onDoubleChoose(int[] days) {
				// Days become unpadded text; for days {3, 4, 5}, startTime ends in "-3" and
				// finishTime ends in "-5". An empty array makes list.get(0) throw.
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < days.length; i++) {
					list.add(days[i] + "");// 遍历点击的时间段
				}
				Intent mIntent = new Intent();
				mIntent.putExtra("startTime", calendarCard.year + "-"
						+ calendarCard.month + "-" + list.get(0));
				mIntent.putExtra(
						"finishTime",
						calendarCard.year + "-" + calendarCard.month + "-"
								+ list.get(list.size() - 1));
				setResult(RESULT_OK, mIntent);
				finish();

			}

		});
	}
}
