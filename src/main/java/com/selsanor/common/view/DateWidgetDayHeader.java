/*
 * Draws one weekday label centred in its cell. It takes the weekday as a Calendar constant and
 * draws nothing until a value from SUNDAY to SATURDAY is set.
 */
package com.selsanor.common.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.selsanor.common.R;

import java.util.Calendar;

/**
 * 日历顶部的星期标题格子（在代码中绘制），setData传入Calendar.SUNDAY..SATURDAY
 */
public class DateWidgetDayHeader extends View {
	private static final int TEXT_SIZE_DIP = 13;
	/**
	 * Indexed by iWeekDay - 1, because Calendar.SUNDAY is 1; for example, MONDAY (2) maps to index
	 * 1, "一".
	 */
	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	private int iWeekDay = -1;
	private Paint pt = new Paint();

	public DateWidgetDayHeader(Activity context, int iWidth, int iHeight) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		pt.setAntiAlias(true);
		pt.setTextSize(TEXT_SIZE_DIP * getResources().getDisplayMetrics().density);
		pt.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param iWeekDay Calendar.SUNDAY(1) .. Calendar.SATURDAY(7)
	 */
	public void setData(int iWeekDay) {
		this.iWeekDay = iWeekDay;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Also skips drawing for the initial -1, before setData has been called.
		if (iWeekDay < Calendar.SUNDAY || iWeekDay > Calendar.SATURDAY) {
			return;
		}
		// Sunday and Saturday use the reminder colour; every other day uses the week font colour.
		boolean holiday = iWeekDay == Calendar.SUNDAY || iWeekDay == Calendar.SATURDAY;
		pt.setColor(getResources().getColor(holiday ? R.color.specialReminder : R.color.Calendar_WeekFontColor));
		// Centres the baseline using the same ascent and descent rule as the day cells.
		float y = getHeight() / 2f - (pt.ascent() + pt.descent()) / 2;
		canvas.drawText(WEEK_NAMES[iWeekDay - 1], getWidth() / 2f, y, pt);
	}
}
