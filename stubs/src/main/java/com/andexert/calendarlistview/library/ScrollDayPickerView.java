/*
 * Stand-in for the calendar list library's ScrollDayPickerView (com.andexert.calendarlistview.library),
 * with only the members that activity/webview/ScrollDayPickerActivity calls (layout scroll_day_picker).
 * Small working version: a ListView of month grids (SimpleMonthAdapter) starting at the month given to
 * setController; tapping a day calls the controller's onDayOfMonthSelected.
 */
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.Calendar;

public class ScrollDayPickerView extends ListView {

	private SimpleMonthAdapter adapter;
	private int selectedDayColor = 0xFF1E88E5;
	private SimpleMonthAdapter.CalendarDay selectedDay;

	public ScrollDayPickerView(Context context) {
		super(context);
		setDividerHeight(0);
	}

	public ScrollDayPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDividerHeight(0);
	}

	public void setSelectedDayColor(int color) {
		selectedDayColor = color;
		if (adapter != null) {
			adapter.setSelectedDayColor(color);
		}
	}

	/** Months are listed from the month of start on. */
	public void setController(DatePickerController controller, Calendar start) {
		adapter = new SimpleMonthAdapter(getContext(), controller, start);
		adapter.setSelectedDayColor(selectedDayColor);
		adapter.setSelectedDay(selectedDay);
		setAdapter(adapter);
	}

	/** Shows the month at this position (0 = the start month) at the top. */
	public void scrollToPosition(int position) {
		setSelection(position);
	}

	public void setSelectedDay(SimpleMonthAdapter.CalendarDay day) {
		selectedDay = day;
		if (adapter != null) {
			adapter.setSelectedDay(day);
		}
	}
}
