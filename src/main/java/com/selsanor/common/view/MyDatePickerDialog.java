/*
 * Wraps an inline DatePicker in an AlertDialog that starts at the given Calendar's year, month and
 * day; the getters read the picker's current selection at call time.
 */
package com.selsanor.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日期选择对话框：显示传入的日期，调用方用setButton添加确定按钮，在回调中用getYear/getMonth/getDay取选中的日期
 */
public class MyDatePickerDialog extends AlertDialog {
	private DatePicker datePicker;

	public MyDatePickerDialog(Context context, Calendar calendar) {
		super(context);
		datePicker = new DatePicker(context);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		setView(datePicker);
	}

	public int getYear() {
		// Focus is cleared first so a value still being edited in one of the picker's fields is
		// taken before reading.
		datePicker.clearFocus();
		return datePicker.getYear();
	}

	/** 月，从0开始 */
	public int getMonth() {
		datePicker.clearFocus();
		return datePicker.getMonth();
	}

	public int getDay() {
		datePicker.clearFocus();
		return datePicker.getDayOfMonth();
	}
}
