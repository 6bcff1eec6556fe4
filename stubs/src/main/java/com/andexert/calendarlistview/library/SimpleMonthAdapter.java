/*
 * Stand-in for the calendar list library's SimpleMonthAdapter (com.andexert.calendarlistview.library)
 * with the nested CalendarDay and SelectedDays that activity/webview/ScrollDayPickerActivity uses.
 * Small working version: one row per month from the start month on, each row a month grid drawn in
 * code (title, week days Monday first, days); the selected day is drawn in the selected colour and a
 * tapped day is reported to the DatePickerController.
 */
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.Calendar;

public class SimpleMonthAdapter extends BaseAdapter {

	private final Context context;
	private final DatePickerController controller;
	private final int startYear;
	private final int startMonth;
	private final int monthCount;
	private CalendarDay selectedDay;
	private int selectedDayColor = Color.BLUE;

	public SimpleMonthAdapter(Context context, DatePickerController controller, Calendar start) {
		this.context = context;
		this.controller = controller;
		startYear = start.get(Calendar.YEAR);
		startMonth = start.get(Calendar.MONTH);
		// At least two full years after the start year, further if getMaxYear() asks for it.
		int endYear = Math.max(controller.getMaxYear(), startYear + 2);
		monthCount = (endYear - startYear) * 12 + 12 - startMonth;
	}

	void setSelectedDay(CalendarDay day) {
		selectedDay = day;
		notifyDataSetChanged();
	}

	void setSelectedDayColor(int color) {
		selectedDayColor = color;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return monthCount;
	}

	/** The month shown at this position, as a CalendarDay on the 1st. */
	@Override
	public CalendarDay getItem(int position) {
		int months = startMonth + position;
		CalendarDay day = new CalendarDay();
		day.year = startYear + months / 12;
		day.month = months % 12;
		day.day = 1;
		return day;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MonthView view = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(context);
		CalendarDay month = getItem(position);
		view.setMonth(month.year, month.month);
		return view;
	}

	/** One month grid. */
	private class MonthView extends View {
		private final Paint paint = new Paint();
		private final float density;
		private int year, month;

		MonthView(Context context) {
			super(context);
			density = context.getResources().getDisplayMetrics().density;
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}

		void setMonth(int year, int month) {
			this.year = year;
			this.month = month;
			requestLayout();
			invalidate();
		}

		private float rowHeight() {
			return 44 * density;
		}

		/** Cells before the 1st, Monday first. */
		private int offset() {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(year, month, 1);
			return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		}

		private int daysInMonth() {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(year, month, 1);
			return c.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		private int rows() {
			return (offset() + daysInMonth() + 6) / 7;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
					(int) (rowHeight() * (rows() + 2)));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float rh = rowHeight();
			float cw = getWidth() / 7f;
			paint.setFakeBoldText(true);
			paint.setTextSize(16 * density);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(year + "年" + (month + 1) + "月", getWidth() / 2f, rh * 0.65f, paint);
			paint.setFakeBoldText(false);
			paint.setTextSize(13 * density);
			paint.setColor(Color.GRAY);
			String[] weeks = { "一", "二", "三", "四", "五", "六", "日" };
			for (int i = 0; i < 7; i++) {
				canvas.drawText(weeks[i], cw * i + cw / 2, rh * 1.65f, paint);
			}
			paint.setTextSize(15 * density);
			int offset = offset();
			int days = daysInMonth();
			for (int d = 1; d <= days; d++) {
				int cell = offset + d - 1;
				float cx = cw * (cell % 7) + cw / 2;
				float cy = rh * (2 + cell / 7) + rh / 2;
				boolean selected = selectedDay != null && selectedDay.year == year && selectedDay.month == month
						&& selectedDay.day == d;
				if (selected) {
					paint.setColor(selectedDayColor);
					canvas.drawCircle(cx, cy, Math.min(cw, rh) * 0.4f, paint);
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(Color.DKGRAY);
				}
				canvas.drawText(String.valueOf(d), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
			}
		}

		/** The day under a point of this view, or 0. */
		int dayAt(float x, float y) {
			int row = (int) (y / rowHeight()) - 2;
			int col = (int) (x / (getWidth() / 7f));
			if (row < 0 || col < 0 || col > 6) {
				return 0;
			}
			int day = row * 7 + col - offset() + 1;
			return day >= 1 && day <= daysInMonth() ? day : 0;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int day = dayAt(event.getX(), event.getY());
				if (day > 0) {
					CalendarDay calendarDay = new CalendarDay();
					calendarDay.year = year;
					calendarDay.month = month;
					calendarDay.day = day;
					setSelectedDay(calendarDay);
					controller.onDayOfMonthSelected(year, month, day);
				}
				return true;
			}
			return super.onTouchEvent(event);
		}
	}

	/** A day; month is 0-based as in Calendar. */
	public static class CalendarDay {
		int year;
		int month;
		int day;

		CalendarDay() {
		}

		public CalendarDay(Calendar calendar) {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
	}

	/** A chosen range (the stand-in reports single days only). */
	public static class SelectedDays<K> {
	}
}
