/*
 * Draws one day of a calendar grid on a canvas and reports taps on it. setData stores the date and
 * flags that onDraw reads. onDraw fills the background with the caller's colour, or the default
 * day colour when that is 0, outlines today, and draws the day number. The number's colour is
 * chosen by priority: today, then outside the shown month, then holiday, then normal. onTouchEvent
 * dims the background while pressed and turns ACTION_UP into performClick, which hands the cell to
 * the OnItemClick callback.
 */
package com.selsanor.common.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.selsanor.common.R;

import java.util.Calendar;

/**
 * 日历中的一个日期格子（在代码中绘制）<br>
 * 背景为setData传入的颜色（有标记的日期即为标记色），文字颜色：今天、本月、非本月各不相同，本月的休息日用提醒色。
 * 点击时回调OnItemClick。
 */
public class DateWidgetDayCell extends View {
	private static final int TEXT_SIZE_DIP = 16;

	/**
	 * Owned by the cell and returned as-is by getDate. setData clears it first, so only year,
	 * month and day are set and the time fields read as zero.
	 */
	private Calendar date = Calendar.getInstance();
	private int iDateYear = 0;
	private int iDateMonth = 0;
	private int iDateDay = 0;
	private boolean bToday = false;
	private boolean bHoliday = false;
	private boolean bIsActiveMonth = false;
	private int bgColor;

	private boolean bTouchedDown = false;
	private OnItemClick itemClick = null;

	private Paint pt = new Paint();
	private RectF rect = new RectF();

	/**
	 * Resolved once in the constructor, not on each draw.
	 */
	private int dayBgColor, todayFontColor, presentMonthFontColor, unPresentMonthFontColor, holidayFontColor;

	public DateWidgetDayCell(Activity context, int iWidth, int iHeight) {
		super(context);
		setFocusable(true);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		dayBgColor = getResources().getColor(R.color.Calendar_DayBgColor);
		todayFontColor = getResources().getColor(R.color.today_FontColor);
		presentMonthFontColor = getResources().getColor(R.color.isPresentMonth_FontColor);
		unPresentMonthFontColor = getResources().getColor(R.color.unPresentMonth_FontColor);
		holidayFontColor = getResources().getColor(R.color.specialReminder);
		pt.setAntiAlias(true);
		// Scaled by screen density; for example, 16 dip at density 2 gives 32 px text.
		pt.setTextSize(TEXT_SIZE_DIP * getResources().getDisplayMetrics().density);
		pt.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param iMonth        月（从0开始）
	 * @param iActiveMonth  当前显示的月
	 * @param bgColor       格子背景色
	 */
	public void setData(int iYear, int iMonth, int iDay, boolean bToday, boolean bHoliday, int iActiveMonth,
			int bgColor) {
		iDateYear = iYear;
		iDateMonth = iMonth;
		iDateDay = iDay;
		this.date.clear();
		this.date.set(iDateYear, iDateMonth, iDateDay);
		this.bToday = bToday;
		this.bHoliday = bHoliday;
		// Only the month index is compared with the shown month; the year is not checked.
		this.bIsActiveMonth = iDateMonth == iActiveMonth;
		// setData does not invalidate; callers use refreshView to redraw with the new values.
		this.bgColor = bgColor;
	}

	public Calendar getDate() {
		return date;
	}

	public void refreshView() {
		invalidate();
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(0, 0, getWidth(), getHeight());
		// Shrinks the rectangle by 1 px on each side, leaving a gap between neighbouring cells.
		rect.inset(1, 1);

		// 背景：按下时加深
		pt.setStyle(Paint.Style.FILL);
		// A bgColor of 0 means no colour was passed, so the default day background is used.
		pt.setColor(bgColor != 0 ? bgColor : dayBgColor);
		if (bTouchedDown) {
			// Alpha 160 of 255 dims the pressed cell. Alpha is set back to 255 after the fill so
			// the outline and text draw opaque.
			pt.setAlpha(160);
		}
		canvas.drawRect(rect, pt);
		pt.setAlpha(255);

		// 今天加框
		if (bToday) {
			pt.setStyle(Paint.Style.STROKE);
			pt.setStrokeWidth(2);
			pt.setColor(todayFontColor);
			canvas.drawRect(rect, pt);
		}

		// 日期文字
		pt.setStyle(Paint.Style.FILL);
		if (bToday) {
			pt.setColor(todayFontColor);
			pt.setFakeBoldText(true);
		} else if (!bIsActiveMonth) {
			pt.setColor(unPresentMonthFontColor);
			pt.setFakeBoldText(false);
		} else if (bHoliday) {
			pt.setColor(holidayFontColor);
			pt.setFakeBoldText(false);
		} else {
			pt.setColor(presentMonthFontColor);
			pt.setFakeBoldText(false);
		}
		// Centres the text vertically. Ascent is negative and descent positive; for example, -30
		// and 8 put the baseline at centerY + 11.
		float y = rect.centerY() - (pt.ascent() + pt.descent()) / 2;
		canvas.drawText(String.valueOf(iDateDay), rect.centerX(), y, pt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				bTouchedDown = true;
				invalidate();
				// Consuming ACTION_DOWN is what makes the view receive the later UP or CANCEL.
				return true;
			case MotionEvent.ACTION_UP:
				bTouchedDown = false;
				invalidate();
				performClick();
				return true;
			case MotionEvent.ACTION_CANCEL:
				bTouchedDown = false;
				invalidate();
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// super.performClick still runs any OnClickListener and the accessibility event before the
		// cell callback; the method always reports the click as handled.
		super.performClick();
		if (itemClick != null) {
			itemClick.OnClick(this);
		}
		return true;
	}

	public interface OnItemClick {
		void OnClick(DateWidgetDayCell item);
	}
}
