/*
 * Shows one month of attendance as a 6×7 grid of day cells, with weeks starting on Monday, and
 * opens a detail page for a tapped day. initView measures the screen, builds the grid once and
 * sets calStartDate to the first date the grid shows. initData picks whose records to show.
 * refreshData then fetches the month's marked days on a background task and fills
 * calendar_Hashtable, which updateCalendar reads to colour each cell. The previous and next month
 * buttons change the viewed month and year, move calStartDate and fetch again. calStartDate,
 * iMonthViewCurrentMonth, iMonthViewCurrentYear and days must stay in step, because updateCalendar
 * always draws forward from calStartDate.
 */
package com.selsanor.common.activity.recview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.DateUtil;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.DateWidgetDayCell;
import com.selsanor.common.view.DateWidgetDayHeader;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;

public class Recview extends BaseActivity {

    public static final int TYPE_WORK = 1;
    public static final int TYPE_SIGN = 2;

    /**
     * First date drawn in the grid: the Monday on or before the 1st of the viewed month, at
     * midnight. It is static, so every instance shares it, and initView resets it to the current
     * month.
     */
    public static Calendar calStartDate = Calendar.getInstance();
    /**
     * Colour values that initView loads from resources. They are public and static, so they hold
     * whatever any instance loaded last.
     */
    public static int Calendar_WeekBgColor = 0;
    public static int Calendar_DayBgColor = 0;
    public static int unPresentMonth_FontColor = 0;// 非本月日期字体颜色
    public static int today_FontColor = 0;
    public static int isPresentMonth_FontColor = 0;// 本月字体颜色
    public static int special_Reminder = 0;
    public static int common_Reminder = 0;
    public static int Calendar_WeekFontColor = 0;

    private LinearLayout layContent = null;
    /**
     * One entry per grid cell in row-major order, filled by generateCalendarRow; index i shows the
     * date calStartDate plus i days.
     */
    private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
    private Calendar calToday = Calendar.getInstance();
    private Calendar calCalendar = Calendar.getInstance();
    /**
     * Zero-based month (0 is January) and the year being viewed. They are set from calStartDate,
     * stepped by the month buttons, and used to build the fetch key and to limit colouring to this
     * month's cells.
     */
    private int iMonthViewCurrentMonth = 0;
    private int iMonthViewCurrentYear = 0;
    /**
     * Weeks start on Monday. The header labels and the back-up step in UpdateStartDateForMonth
     * both assume this.
     */
    private int iFirstDayOfWeek = Calendar.MONDAY;
    private int Calendar_Width = 0;
    private int Cell_Width = 0;
    TextView Top_Date = null;
    RelativeLayout relayoutPreMonth = null;
    RelativeLayout relayoutNextMonth = null;
    RelativeLayout mainLayout = null;
    ArrayList<String> Calendar_Source = null;
    /**
     * Maps a day of the month in the viewed month to the background colour of its cell.
     * refreshData refills it, and updateCalendar reads it.
     */
    Hashtable<Integer, Integer> calendar_Hashtable = new Hashtable<Integer, Integer>();
    Boolean[] flag = null;
    Calendar startDate = null;
    Calendar endDate = null;
    private String name;
    private String uuid;

    @Override
    protected void initView() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Calendar_Width = display.getWidth();
        // The +1 makes up for integer division. For a 1080-pixel width, 1080/7 is 154, so each
        // cell is 155 wide and seven cells span 1085, which is at least the full width.
        Cell_Width = Calendar_Width / 7 + 1;

        setMyContentView(R.layout.recview);

        // Only level 1 gets an action label on the top bar. Without it, the button's handler in
        // initListener still shows a no-permission toast.
        if (SP.getSp(ctx).getInt("level", 0) == 1) {
            topbar.setViewContent("记录查询", "统计");
        } else {
            topbar.setViewContent("记录查询", null);
        }

        mainLayout = (RelativeLayout) findViewById(R.id.layout_main_recview);
        Top_Date = (TextView) findViewById(R.id.Top_Date);
        relayoutPreMonth = (RelativeLayout) findViewById(R.id.btn_pre_month);
        relayoutNextMonth = (RelativeLayout) findViewById(R.id.btn_next_month);

        relayoutPreMonth.setOnClickListener(new Pre_MonthOnClickListener());
        relayoutNextMonth.setOnClickListener(new Next_MonthOnClickListener());

        // calStartDate must be placed before updateCalendar runs, since it draws 42 dates from it.
        // generateCalendarMain must run first so that days holds the cells to fill.
        calStartDate = getCalendarStartDate();
        mainLayout.addView(generateCalendarMain());

        updateCalendar();

        startDate = DateUtil.GetStartDate();
        calToday = DateUtil.GetTodayDate();
        endDate = DateUtil.GetEndDate(startDate);

        Calendar_DayBgColor = getResources().getColor(R.color.Calendar_DayBgColor);
        unPresentMonth_FontColor = getResources().getColor(R.color.unPresentMonth_FontColor);
        today_FontColor = getResources().getColor(R.color.today_FontColor);
        isPresentMonth_FontColor = getResources().getColor(R.color.isPresentMonth_FontColor);
        special_Reminder = getResources().getColor(R.color.specialReminder);
        common_Reminder = getResources().getColor(R.color.commonReminder);
        Calendar_WeekFontColor = getResources().getColor(R.color.Calendar_WeekFontColor);
    }

    @Override
    protected void initListener() {
        topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {

            @Override
            public void onActionBtnClick() {
                if (SP.getSp(ctx).getInt("level", 0) == 1) {
                    // A manager picks the statistics page or an employee whose records to view.
                    new AlertDialog.Builder(ctx).setItems(new String[] { "考勤统计", "员工考勤" },
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 1 opens the employee list; any other index opens the
                            // statistics web page.
                            if (which == 1) {
                                ctx.startActivity(new Intent(ctx, EmployeList.class));
                                return;
                            }
                            Intent intent = new Intent(ctx, MyWebViewActivity.class);
                            intent.putExtra("extra_api", "/clock/clockstatslist?");
                            ctx.startActivity(intent);
                        }
                    }).show();
                } else {
                    MyToast("普通用户没有权限");
                }
            }
        });
    }

    @Override
    protected void initData() {
        // With both extras present, the viewed person is the one passed in. Otherwise the viewed
        // person is the current user's stored uid, and name stays null.
        if (getIntent().hasExtra("name") && getIntent().hasExtra("uuid")) {
            name = getIntent().getStringExtra("name");
            uuid = getIntent().getStringExtra("uuid");
        } else {
            uuid = SP.getSp(ctx).getString("uid", "");
        }
        // The name goes in the slot where initView puts the action label, so the top bar shows
        // whose records these are.
        if (!TextUtils.isEmpty(name))
            topbar.setViewContent("记录查询", name);
        // Draws the grid unmarked at once; refreshData redraws it once the month's marks arrive.
        updateCalendar();
        refreshData(1);
    }

    @Override
    protected void refreshData(final int flag) {
        new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

            @Override
            protected void onPreExecute() {
                showLoadingDialog();
                super.onPreExecute();
            }

            @Override
            protected HashMap<String, Object> doInBackground(Integer... arg0) {

                // The month is zero-based, so it is shifted and padded to two digits. For example,
                // iMonthViewCurrentMonth 2 becomes "3" and then "03". Appended to the year, this
                // gives a year-month key.
                String month = (iMonthViewCurrentMonth + 1) + "";
                if (Integer.parseInt(month) < 10) {
                    month = "0" + month;
                }
                String year = iMonthViewCurrentYear + "";
                // flag and the viewed uuid go to DataProvider.clockRec as given. This runs on a
                // background thread.
                return DataProvider.clockRec(ctx, flag, uuid, year + month);
            }

            @Override
            protected void onPostExecute(HashMap<String, Object> result) {
                dismissLoadingDialog();
                if (result != null) {
                    // Clearing first keeps marks from the previously viewed month off this one.
                    calendar_Hashtable.clear();
                    String breakStr = (String) result.get("break");
                    String abnormalStr = (String) result.get("abnormal");
                    String leaveStr = (String) result.get("leave");
                    String preleaveStr = (String) result.get("preleave");
                    // Each list is a comma-separated string of day numbers. An empty value or the
                    // text "false" means no days. Every entry must parse as an integer, or
                    // parseInt throws.
                    if (!TextUtils.isEmpty(breakStr) && !breakStr.equals("false")) {
                        String arrayBreak[] = breakStr.split(",");
                        for (int i = 0; i < arrayBreak.length; i++)
                            calendar_Hashtable.put(Integer.parseInt(arrayBreak[i]), 0xfff1ffee);
                    }
                    // The lists are applied in order: break, abnormal, leave, preleave. A day that
                    // appears in several lists keeps the colour of the last one, because put
                    // replaces the earlier value.
                    if (!TextUtils.isEmpty(abnormalStr) && !abnormalStr.equals("false")) {
                        String arrayAbnormal[] = abnormalStr.split(",");
                        for (int i = 0; i < arrayAbnormal.length; i++)
                            calendar_Hashtable.put(Integer.parseInt(arrayAbnormal[i]), 0xffffeeee);
                    }
                    // Leave and preleave days get the same colour value, so the grid cannot tell
                    // them apart.
                    if (!TextUtils.isEmpty(leaveStr) && !leaveStr.equals("false")) {
                        String arrayLeave[] = leaveStr.split(",");
                        for (int i = 0; i < arrayLeave.length; i++)
                            calendar_Hashtable.put(Integer.parseInt(arrayLeave[i]), 0xfffeffed);
                    }
                    if (!TextUtils.isEmpty(preleaveStr) && !preleaveStr.equals("false")) {
                        String arrayPreleave[] = preleaveStr.split(",");
                        for (int i = 0; i < arrayPreleave.length; i++)
                            calendar_Hashtable.put(Integer.parseInt(arrayPreleave[i]), 0xfffeffed);
                    }
                    // Every flag value takes the default branch and redraws the grid.
                    switch (flag) {
                    default:
                        updateCalendar();
                        break;
                    }
                } else {
                    // A failed request still redraws the grid for the month in the title, unmarked.
                    calendar_Hashtable.clear();
                    updateCalendar();
                }
                super.onPostExecute(result);
            }

        }.execute();
    }

    private View generateCalendarHeader() {
        LinearLayout layRow = DateUtil.createLayout(LinearLayout.HORIZONTAL, ctx);
        for (int iDay = 0; iDay < 7; iDay++) {
            // Header cells share the day cells' width but are a fixed 20dp tall.
            DateWidgetDayHeader day = new DateWidgetDayHeader(this, Cell_Width, MyTools.dip2px(ctx, 20.0F));

            int iWeekDay = 0;
            // Maps column to Calendar's weekday constants for a Monday-first row. Column 0 becomes
            // 2 (MONDAY), column 5 becomes 7 (SATURDAY), and column 6 gives 8, which wraps to 1
            // (SUNDAY).
            iWeekDay = iDay + 2;
            if (iWeekDay > 7) {
                iWeekDay = 1;
            }
            day.setData(iWeekDay);
            layRow.addView(day);
        }
        return layRow;
    }

    private View generateCalendarMain() {

        layContent = DateUtil.createLayout(LinearLayout.VERTICAL, ctx);

        layContent.addView(generateCalendarHeader());

        // days is cleared before the rows are built, so index i is the i-th cell of the grid: 6
        // rows × 7 = 42 cells counted from calStartDate, enough for a month spread over six weeks.
        days.clear();

        for (int iRow = 0; iRow < 6; iRow++) // 显示6周
        {
            layContent.addView(generateCalendarRow());
        }

        return layContent;
    }

    private View generateCalendarRow() {
        LinearLayout layRow = DateUtil.createLayout(LinearLayout.HORIZONTAL, ctx);
        for (int iDay = 0; iDay < 7; iDay++) {
            // Cells are square. Each is appended to days in grid order, so its index matches its
            // position.
            DateWidgetDayCell dayCell = new DateWidgetDayCell(this, Cell_Width, Cell_Width);
            dayCell.setItemClick(mOnDayCellClick);
            days.add(dayCell);
            layRow.addView(dayCell);
        }
        return layRow;
    }

    private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
        @Override
        public void OnClick(DateWidgetDayCell item) {
            // A fresh Calendar is built from the cell's millis, so the Serializable extra carries
            // a separate instance rather than the cell's own object.
            Calendar selected = Calendar.getInstance();
            selected.setTimeInMillis(item.getDate().getTimeInMillis());
            Intent intent = new Intent(ctx, RecviewDetail.class);
            // name is null when the user views their own records; RecviewDetail reads all three
            // extras.
            intent.putExtra("name", name);
            intent.putExtra("uuid", uuid);
            intent.putExtra("calSelected", selected);
            ctx.startActivity(intent);
        }
    };

    private Calendar getCalendarStartDate() {
        // Both calendars restart from the current time with Monday as the first weekday. The grid
        // therefore opens on the current month.
        calToday.setTimeInMillis(System.currentTimeMillis());
        calToday.setFirstDayOfWeek(iFirstDayOfWeek);

        calStartDate.setTimeInMillis(System.currentTimeMillis());
        calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);

        UpdateStartDateForMonth();

        return calStartDate;
    }

    private void UpdateStartDateForMonth() {
        // Month and year are read before calStartDate moves back into the previous month. This
        // requires calStartDate to lie inside the month to be shown when this is called.
        iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);

        // Moving to the 1st at 00:00:00 fixes the reference day that the weekday offset is
        // measured from.
        calStartDate.set(Calendar.DATE, 1);
        calStartDate.set(Calendar.HOUR_OF_DAY, 0);
        calStartDate.set(Calendar.MINUTE, 0);
        calStartDate.set(Calendar.SECOND, 0);

        // The title is set here, while calStartDate is still on the 1st, so it names the viewed
        // month and not the month of the first grid date.
        UpdateCurrentMonthDisplay();

        int iDay = 0;
        int iStartDay = iFirstDayOfWeek;

        if (iStartDay == Calendar.MONDAY) {
            // The offset counts days back to Monday. If the 1st is a Wednesday (4), the offset is
            // 4 − 2 = 2. If it is a Sunday (1), 1 − 2 = −1 becomes 6, going back six days to the
            // previous Monday.
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }

        if (iStartDay == Calendar.SUNDAY) {
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }

        // A negative amount moves the date back by iDay days, rolling into the previous month and
        // year when needed.
        calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
    }

    private void updateCalendar() {
        // calCalendar is a working copy, so walking 42 days forward leaves calStartDate unchanged
        // for the next redraw.
        calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
        for (int i = 0; i < days.size(); i++) {
            int iYear = calCalendar.get(Calendar.YEAR);
            int iMonth = calCalendar.get(Calendar.MONTH);
            int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
            int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);

            boolean bToday = false;
            // Today is matched on year, month and day only, so the time of day does not matter.
            if (calToday.get(Calendar.YEAR) == iYear && calToday.get(Calendar.MONTH) == iMonth
                    && calToday.get(Calendar.DAY_OF_MONTH) == iDay) {
                bToday = true;
            }

            boolean bHoliday = false;
            // Saturdays, Sundays and January 1 are flagged as holidays; no other dates are.
            if (iDayOfWeek == Calendar.SATURDAY || iDayOfWeek == Calendar.SUNDAY) {
                bHoliday = true;
            }

            if (iMonth == Calendar.JANUARY && iDay == 1) {
                bHoliday = true;
            }

            int cellBgColor;
            // The table is keyed by day number alone, so the month check stops cells from adjacent
            // months from borrowing a mark. If day 30 is marked, the previous month's 30th shown
            // in the first row keeps the default colour.
            if (calendar_Hashtable.containsKey(iDay) && iMonthViewCurrentMonth == iMonth) {
                cellBgColor = calendar_Hashtable.get(iDay);
            } else {
                cellBgColor = Calendar_DayBgColor;
            }

            DateWidgetDayCell dayCell = days.get(i);
            dayCell.setData(iYear, iMonth, iDay, bToday, bHoliday, iMonthViewCurrentMonth, cellBgColor);

            // Advance one day per cell, so 42 consecutive dates fill the grid.
            calCalendar.add(Calendar.DAY_OF_MONTH, 1);

            dayCell.refreshView();
        }

        // The whole grid container is invalidated, so the updated cells are redrawn together.
        layContent.invalidate();
    }

    private void UpdateCurrentMonthDisplay() {
        // Month is zero-based, hence the +1. The year and month suffixes come from string
        // resources.
        String date = calStartDate.get(Calendar.YEAR) + getString(R.string.year)
                + (calStartDate.get(Calendar.MONTH) + 1) + getString(R.string.month);
        Top_Date.setText(date);
    }

    class Next_MonthOnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // After month 11 (December) comes 0 (January), and the year advances.
            iMonthViewCurrentMonth++;
            if (iMonthViewCurrentMonth == 12) {
                iMonthViewCurrentMonth = 0;
                iMonthViewCurrentYear++;
            }
            // Setting the day to 1 stops a day such as 30 from pushing a short month like February
            // into the next month. It also places calStartDate inside the target month, as
            // UpdateStartDateForMonth requires.
            calStartDate.set(Calendar.DATE, 1);
            calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
            calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
            UpdateStartDateForMonth();
            // startDate is cloned so that later changes to calStartDate do not alter it.
            startDate = (Calendar) calStartDate.clone();
            endDate = DateUtil.GetEndDate(startDate);
            refreshData(1);
        }

    }
    class Pre_MonthOnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Before month 0 (January) comes 11 (December), and the year goes back.
            iMonthViewCurrentMonth--;
            if (iMonthViewCurrentMonth == -1) {
                iMonthViewCurrentMonth = 11;
                iMonthViewCurrentYear--;
            }
            calStartDate.set(Calendar.DATE, 1);
            calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
            calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
            // Time fields are zeroed before the Calendar recomputes; UpdateStartDateForMonth
            // zeroes the hour, minute and second again.
            calStartDate.set(Calendar.HOUR_OF_DAY, 0);
            calStartDate.set(Calendar.MINUTE, 0);
            calStartDate.set(Calendar.SECOND, 0);
            calStartDate.set(Calendar.MILLISECOND, 0);
            UpdateStartDateForMonth();
            startDate = (Calendar) calStartDate.clone();
            endDate = DateUtil.GetEndDate(startDate);
            refreshData(1);
        }

    }

}
