/*
 * Computes the date range shown by a six-week month grid that starts on Monday, and builds the
 * LinearLayout rows or columns the grid is laid out in. GetStartDate gives the first cell and
 * GetEndDate the last, 42 days apart counting both ends.
 */
package com.selsanor.common.util;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * 月历控件（考勤记录、工作计划）用到的日期工具，一周从周一开始，月历显示6周
 */
public class DateUtil {

	/** 月历显示的天数（6周） */
	public static final int CALENDAR_DAYS = 42;

	/**
	 * 本月月历的起始日期：本月1日所在周的周一，时间为0点
	 */
	public static Calendar GetStartDate() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Days back from the 1st to the Monday of its week; e.g. a Wednesday (4) gives (4-2+7)%7 =
		// 2, a Sunday (1) gives 6, a Monday gives 0.
		int offset = (cal.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
		cal.add(Calendar.DAY_OF_MONTH, -offset);
		return cal;
	}

	/**
	 * 今天（一周从周一开始）
	 */
	public static Calendar GetTodayDate() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		return cal;
	}

	/**
	 * 月历的结束日期：起始日期后第42天（不改动传入的startDate）
	 */
	public static Calendar GetEndDate(Calendar startDate) {
		// Works on a clone so the caller's start date is not moved.
		Calendar cal = (Calendar) startDate.clone();
		// Adding 41 days makes the end the 42nd cell, counting the start as the first.
		cal.add(Calendar.DAY_OF_MONTH, CALENDAR_DAYS - 1);
		return cal;
	}

	/**
	 * 生成月历的一行或一列
	 * 
	 * @param iOrientation LinearLayout.HORIZONTAL(0)或LinearLayout.VERTICAL(1)
	 */
	public static LinearLayout createLayout(int iOrientation, Context ctx) {
		LinearLayout lay = new LinearLayout(ctx);
		lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);
		return lay;
	}
}
