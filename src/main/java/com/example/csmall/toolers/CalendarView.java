package com.example.csmall.toolers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A month drawn as a grid: one row of week-day names (Sunday first), then up to six weeks. The
 * month shown moves with clickLeftMonth()/clickRightMonth(), which like getYearAndmonth() answer
 * "yyyy-MM". A tap on a day selects it: alone in single mode, or, with setSelectMore(true), as
 * the start and then the end of a range. Each tap reports (start, end, tapped day).
 */
public class CalendarView extends View {
	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int COLUMNS = 7;
	/** The week-name row plus six weeks. */
	private static final int ROWS = 7;
	private static final int COLOR_TEXT = Color.parseColor("#333333");
	private static final int COLOR_WEEK = Color.parseColor("#999999");
	private static final int COLOR_TODAY = Color.parseColor("#e4393c");
	private static final int COLOR_SELECTED = Color.parseColor("#fbd3d3");

	private final SimpleDateFormat mMonthFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
	/** The first day of the month shown. */
	private final Calendar mMonth = Calendar.getInstance();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint();
	private Date mSelectedStartDate;
	private Date mSelectedEndDate;
	private boolean mSelectMore = false;
	private OnItemClickListener mOnItemClickListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		toFirstDay(mMonth);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		mFillPaint.setColor(COLOR_SELECTED);
	}

	private static void toFirstDay(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		// Square cells: seven rows as tall as the seven columns are wide.
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	/** Column of the month's first day, 0 for Sunday. */
	private int firstColumn() {
		return mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int daysInMonth() {
		return mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / (float) COLUMNS;
		float cellHeight = getHeight() / (float) ROWS;
		float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;

		mTextPaint.setColor(COLOR_WEEK);
		for (int i = 0; i < COLUMNS; i++) {
			canvas.drawText(WEEK_NAMES[i], cellWidth * (i + 0.5f), cellHeight * 0.5f - textOffset,
					mTextPaint);
		}

		Calendar today = Calendar.getInstance();
		Calendar day = (Calendar) mMonth.clone();
		int first = firstColumn();
		for (int d = 1; d <= daysInMonth(); d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			int cell = first + d - 1;
			float left = cellWidth * (cell % COLUMNS);
			float top = cellHeight * (cell / COLUMNS + 1);
			if (isSelected(day.getTime())) {
				canvas.drawRect(left, top, left + cellWidth, top + cellHeight, mFillPaint);
			}
			boolean isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
			mTextPaint.setColor(isToday ? COLOR_TODAY : COLOR_TEXT);
			canvas.drawText(String.valueOf(d), left + cellWidth / 2, top + cellHeight / 2
					- textOffset, mTextPaint);
		}
	}

	private boolean isSelected(Date date) {
		if (mSelectedStartDate == null) {
			return false;
		}
		Date end = mSelectedEndDate == null ? mSelectedStartDate : mSelectedEndDate;
		return !date.before(mSelectedStartDate) && !date.after(end);
	}

	/**
	 * The day of the shown month under (x, y), or null for the week-name row and empty cells.
	 */
	private Date dateAt(float x, float y) {
		int column = (int) (x / (getWidth() / (float) COLUMNS));
		int row = (int) (y / (getHeight() / (float) ROWS));
		if (column < 0 || column >= COLUMNS || row < 1 || row >= ROWS) {
			return null;
		}
		int d = (row - 1) * COLUMNS + column - firstColumn() + 1;
		if (d < 1 || d > daysInMonth()) {
			return null;
		}
		Calendar day = (Calendar) mMonth.clone();
		day.set(Calendar.DAY_OF_MONTH, d);
		return day.getTime();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			Date date = dateAt(event.getX(), event.getY());
			if (date != null) {
				onDayTapped(date);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void onDayTapped(Date date) {
		if (!mSelectMore) {
			mSelectedStartDate = date;
			mSelectedEndDate = date;
		} else if (mSelectedStartDate == null || mSelectedEndDate != null) {
			// A new range starts; its end comes with the next tap.
			mSelectedStartDate = date;
			mSelectedEndDate = null;
		} else if (date.before(mSelectedStartDate)) {
			mSelectedEndDate = mSelectedStartDate;
			mSelectedStartDate = date;
		} else {
			mSelectedEndDate = date;
		}
		invalidate();
		if (mOnItemClickListener != null) {
			mOnItemClickListener.OnItemClick(mSelectedStartDate, mSelectedEndDate, date);
		}
	}

	public void setSelectMore(boolean selectMore) {
		mSelectMore = selectMore;
	}

	public boolean isSelectMore() {
		return mSelectMore;
	}

	/**
	 * Shows the month holding the given date.
	 */
	public void setCalendarData(Date date) {
		mMonth.setTime(date);
		toFirstDay(mMonth);
		invalidate();
	}

	/**
	 * The month shown, as "yyyy-MM".
	 */
	public String getYearAndmonth() {
		return mMonthFormat.format(mMonth.getTime());
	}

	/**
	 * Shows the month before and answers it as "yyyy-MM".
	 */
	public String clickLeftMonth() {
		mMonth.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	/**
	 * Shows the month after and answers it as "yyyy-MM".
	 */
	public String clickRightMonth() {
		mMonth.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}
}
