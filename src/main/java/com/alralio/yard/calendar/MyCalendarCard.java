/*
 * Calendar view drawn on a Canvas as an 8×7 grid: a title row with paging arrows, a weekday row,
 * then six rows of dates. Touches are turned into a date and passed to chooseDay, which holds the
 * state for the first and second choice and calls the listener. Paging and the arrows change year
 * and month and clear the choice. onSizeChanged must run before drawing or touches do anything.
 */
package com.alralio.yard.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * 日历卡片：一个月的日期表格，用Canvas画出来。
 * 共8行、每行7格：第0行是月份标题，左右两格是"<"、">"翻页；第1行是星期；下面6行是日期。
 * 点击规则（setCanClick(true)之后）：第一次点一天调用onSingleChoose(day)；第二次点一天调用
 * onDoubleChoose(days)，days是两次点击之间（含两端）从小到大的每一天；第二次点同一天时days只有这一天；
 * 选完一个区间后再点，重新开始。今天以前的日期不能选。翻页会清掉当前的选择。
 * 日期都属于当前显示的year、month（month从1开始）。
 */
public class MyCalendarCard extends View {

	/**
	 * Six date rows are enough. The first weekday offset is at most 6, and 6 + 31 days = 37 cells,
	 * which is within 42.
	 */
	private static final int ROWS = 8;
	private static final int COLUMNS = 7;
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private static final int COLOR_TEXT = 0xFF333333;
	private static final int COLOR_DISABLED = 0xFFBBBBBB;
	/**
	 * Fill colour for the first and last day of a choice. COLOR_RANGE fills the days in between.
	 */
	private static final int COLOR_SELECTED = 0xFF3CB371;
	private static final int COLOR_RANGE = 0xFFC8EBD4;

	/** 当前显示的年 */
	public int year;
	/** 当前显示的月，从1开始 */
	public int month;

	/**
	 * Date taps are ignored until this is true. The title arrows still page even when it is false.
	 */
	private boolean canClick = false;
	private OnChooseListener mListener;
	// 第一次、第二次点击的日期，0表示没有
	private int firstDay = 0;
	private int secondDay = 0;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Zero until the first layout. onDraw and onTouchEvent return early while they are zero.
	 */
	private float cellWidth;
	private float cellHeight;

	public MyCalendarCard(Context context) {
		this(context, null);
	}

	public MyCalendarCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to keep month from 1 to 12.
		month = now.get(Calendar.MONTH) + 1;
		textPaint.setTextAlign(Paint.Align.CENTER);
		setBackgroundColor(Color.WHITE);
	}

	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}

	public void setOnChooseListener(OnChooseListener listener) {
		mListener = listener;
	}

	/**
	 * 显示上一个月
	 */
	public void showPreviousMonth() {
		// January wraps to December of the previous year. The choice is cleared because its days
		// belong to the old month.
		if (month == 1) {
			month = 12;
			year--;
		} else {
			month--;
		}
		resetChoose();
	}

	/**
	 * 显示下一个月
	 */
	public void showNextMonth() {
		// December wraps to January of the next year.
		if (month == 12) {
			month = 1;
			year++;
		} else {
			month++;
		}
		resetChoose();
	}

	/**
	 * Zero means "not chosen" for both days. invalidate redraws without the highlight.
	 */
	private void resetChoose() {
		firstDay = 0;
		secondDay = 0;
		invalidate();
	}

	/**
	 * 当前月的天数
	 */
	private int getDaysOfMonth() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields so only the set date counts. For example, month 2
		// of a leap year yields 29.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 当前月1号是星期几，0是星期日
	 */
	private int getFirstWeekday() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// DAY_OF_WEEK gives 1 for Sunday, so subtracting 1 lines up with WEEK, where index 0 is
		// "日".
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 今天以前的日期不可选
	 */
	private boolean isPast(int day) {
		Calendar now = Calendar.getInstance();
		// Packs a date as year*10000 + month*100 + day, so one int comparison orders dates. For
		// example, month 3 day 5 gives year*10000 + 305.
		int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100
				+ now.get(Calendar.DAY_OF_MONTH);
		return year * 10000 + month * 100 + day < today;
	}

	/**
	 * 选择某一天，和点击这一天的格子效果相同。返回这次点击是否被接受。
	 */
	public boolean chooseDay(int day) {
		// Rejects a choice when clicks are off, the day is outside 1 to the month's length, or the
		// day is before today. The state is left unchanged.
		if (!canClick || day < 1 || day > getDaysOfMonth() || isPast(day)) {
			return false;
		}
		// Starts a new choice when nothing is chosen yet, or when a full range is already set.
		if (firstDay == 0 || secondDay != 0) {
			// 第一次点击（或已选完一个区间后重新开始）
			firstDay = day;
			secondDay = 0;
			invalidate();
			if (mListener != null) {
				mListener.onSingleChoose(day);
			}
		} else {
			// The second day may come before the first, so the range is sorted. First 12 then 9
			// gives [9, 10, 11, 12], and the same day twice gives just [that day].
			secondDay = day;
			invalidate();
			int start = Math.min(firstDay, secondDay);
			int end = Math.max(firstDay, secondDay);
			int[] days = new int[end - start + 1];
			for (int i = 0; i < days.length; i++) {
				days[i] = start + i;
			}
			if (mListener != null) {
				mListener.onDoubleChoose(days);
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Falls back to 320dp when the parent gives no width. The height is resolved against the
		// width, so the grid tends toward a square.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
			width = (int) (320 * getResources().getDisplayMetrics().density);
		}
		// 每行高度取宽度的1/8，8行正好是一个正方形
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The view is split evenly into 7 columns and 8 rows.
		cellWidth = w / (float) COLUMNS;
		cellHeight = h / (float) ROWS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cellWidth == 0 || cellHeight == 0) {
			return;
		}
		// Text is 40% of the cell height. Because ascent is negative, the baseline puts the text's
		// vertical centre at the middle of a cell.
		textPaint.setTextSize(cellHeight * 0.4f);
		float baseline = cellHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;

		// 标题行：< 年月 >
		textPaint.setColor(COLOR_TEXT);
		canvas.drawText("<", cellWidth / 2, baseline, textPaint);
		// 6.5 cell widths is the centre of the last column, which is the cell the touch code
		// treats as "next month".
		canvas.drawText(">", cellWidth * 6.5f, baseline, textPaint);
		canvas.drawText(year + "年" + month + "月", getWidth() / 2f, baseline, textPaint);
		// 星期行
		for (int i = 0; i < COLUMNS; i++) {
			canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), cellHeight + baseline, textPaint);
		}
		// 日期
		int start = firstDay;
		// With only a first day, end equals start, so one cell is highlighted. The swap keeps
		// start at or below end for the range test.
		int end = secondDay == 0 ? firstDay : secondDay;
		if (start > end) {
			int t = start;
			start = end;
			end = t;
		}
		int firstWeekday = getFirstWeekday();
		int days = getDaysOfMonth();
		for (int day = 1; day <= days; day++) {
			// With firstWeekday 3, day 1 has index 3 (row 2, column 3) and day 5 has index 7 (row
			// 3, column 0).
			int index = firstWeekday + day - 1;
			int row = index / COLUMNS + 2;
			int col = index % COLUMNS;
			float left = col * cellWidth;
			float top = row * cellHeight;
			// start != 0 means something is chosen. The two ends get solid fill and white text,
			// and the days between get the light fill.
			if (start != 0 && day >= start && day <= end) {
				bgPaint.setColor(day == start || day == end ? COLOR_SELECTED : COLOR_RANGE);
				canvas.drawRect(left + 2, top + 2, left + cellWidth - 2, top + cellHeight - 2, bgPaint);
				textPaint.setColor(day == start || day == end ? Color.WHITE : COLOR_TEXT);
			} else {
				// Unchosen past days are greyed, matching the days chooseDay refuses.
				textPaint.setColor(isPast(day) ? COLOR_DISABLED : COLOR_TEXT);
			}
			canvas.drawText(String.valueOf(day), left + cellWidth / 2, top + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Returning true on DOWN is needed so the view also receives the UP, where the tap is
		// handled.
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			if (cellWidth == 0 || cellHeight == 0) {
				return true;
			}
			int col = (int) (event.getX() / cellWidth);
			int row = (int) (event.getY() / cellHeight);
			if (col < 0 || col >= COLUMNS || row < 0 || row >= ROWS) {
				return true;
			}
			if (row == 0) {
				// 标题行左右两格翻页
				if (col == 0) {
					showPreviousMonth();
				} else if (col == COLUMNS - 1) {
					showNextMonth();
				}
			} else if (row >= 2) {
				// The inverse of onDraw's mapping. With firstWeekday 3, row 2 column 1 gives day
				// -1. Blank cells give days outside the month, and chooseDay rejects them. The
				// weekday row (row 1) is ignored.
				int day = (row - 2) * COLUMNS + col - getFirstWeekday() + 1;
				chooseDay(day);
			}
			// Called after handling a tap so that click listeners and accessibility see the tap as
			// a click.
			performClick();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
