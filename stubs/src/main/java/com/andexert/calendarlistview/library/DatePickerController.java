/*
 * Stand-in for the calendar list library's DatePickerController
 * (com.andexert.calendarlistview.library), as implemented by activity/webview/ScrollDayPickerActivity:
 * what ScrollDayPickerView asks of its owner and tells it when a day is tapped.
 */
package com.andexert.calendarlistview.library;

public interface DatePickerController {

	/** The list runs at least to December of this year. */
	int getMaxYear();

	/** A tapped day; month is 0-based as in Calendar. */
	void onDayOfMonthSelected(int year, int month, int day);

	void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
