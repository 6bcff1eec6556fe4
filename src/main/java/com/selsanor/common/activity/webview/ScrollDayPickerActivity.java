/*
 * Shows a scrolling month calendar for picking one day and returns it to the caller as a
 * "yyyy-MM-dd" string together with the caller's callback name. initData reads the title, an
 * optional preset day and the callback from the intent. It then starts the calendar one year
 * before the preset (or today) and marks the preset as selected. Picking a day sets RESULT_OK and
 * finishes the screen, while range selection is ignored.
 */
package com.selsanor.common.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.ScrollDayPickerView;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.util.AppConfig;

import java.util.Calendar;

/**
 * @desc 通用滚动式日期选择器
 * ScrollDayPickerView
 */
public class ScrollDayPickerActivity extends BaseActivity implements DatePickerController {

    private ScrollDayPickerView dayPickerView;
    private String title;
    private String dayset;
    private String callback;


    @Override
    protected void initView() {
        setMyContentView(R.layout.scroll_day_picker);
        dayPickerView = (ScrollDayPickerView) findViewById(R.id.pickerView);
        dayPickerView.setSelectedDayColor(Color.parseColor(AppConfig.getInstance(ctx).getScrollDayPickerBean().getMainColor()));
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        title = getIntent().getStringExtra("title");
        dayset = getIntent().getStringExtra("dayset");
        callback = getIntent().getStringExtra("callback");
        topbar.setViewContent(title, null);
        Calendar calendar = Calendar.getInstance();//当前日期
        if (!TextUtils.isEmpty(dayset)) {
            // dayset is read as year-month-day with a 1-based month, which is turned into
            // Calendar's 0-based month. A value without three numeric parts throws here.
            String[] date = dayset.split("-");
            calendar.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer
                    .parseInt(date[2]));
        }
        // The calendar starts on the same day one year before the preset, so earlier days can be
        // picked. scrollToPosition(12) then moves twelve items past that start.
        Calendar calendarTemp = Calendar.getInstance();
        calendarTemp.setTimeInMillis(calendar.getTimeInMillis());
        calendarTemp.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
        dayPickerView.setController(this, calendarTemp);
        dayPickerView.scrollToPosition(12);
        SimpleMonthAdapter.CalendarDay selectedDay = new SimpleMonthAdapter.CalendarDay(calendar);
        dayPickerView.setSelectedDay(selectedDay);
    }

    @Override
    protected void refreshData(int flag) {

    }

    @Override
    public int getMaxYear() {
        // 当前年份及下一年
        return Calendar.getInstance().get(Calendar.YEAR) + 1;
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        Intent intent = new Intent();
        // The caller's callback name is echoed back unchanged so the caller can route the result.
        intent.putExtra("callback",callback);
        // month arrives 0-based. For example, month 4 and day 7 give "05" and "07".
        String monthS = month + 1 < 10 ? "0" + (month + 1) : String.valueOf(month + 1);
        String dayS = day < 10 ? "0" + day : String.valueOf(day);
        intent.putExtra("result", year + "-" + monthS + "-" + dayS);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
    }
}
