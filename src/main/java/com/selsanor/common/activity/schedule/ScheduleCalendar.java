/*
 * Shows a month of work-plan marks as a six-by-seven grid of day cells that starts on a Monday,
 * and lets the user step back and forward one month at a time. The grid is built once in initView.
 * After that, moving to another month only recomputes calStartDate, the month counters and the
 * title, and updateCalendar rewrites each cell's date and colour in place. Marks come from the
 * server by year and month: refreshData asks for one user's plans and refreshDataApproval for
 * dates awaiting approval. Both fill calendar_Hashtable with a colour per day of month before
 * redrawing. Tapping a day either hands the date back to the caller, when started with
 * isFromApprovalList, or opens ScheduleList for that day.
 */
package com.selsanor.common.activity.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.R;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.DateUtil;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.DateWidgetDayCell;
import com.selsanor.common.view.DateWidgetDayHeader;
import com.selsanor.common.view.TopBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;

public class ScheduleCalendar extends BaseActivity{

	static final String TAG = "ScheduleCalendar";

	private LinearLayout layContent = null;
	/**
	 * Holds the 42 cells in display order, row by row; index 0 is the cell for calStartDate and
	 * each next index is one day later.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();

	private Calendar calToday = Calendar.getInstance();
	/**
	 * Scratch cursor that updateCalendar copies from calStartDate and advances one day per cell,
	 * so calStartDate itself stays on the grid's first day.
	 */
	private Calendar calCalendar = Calendar.getInstance();
	// 表示当前月
	private int iMonthViewCurrentMonth = 0;
	// 表示当前年
	private int iMonthViewCurrentYear = 0;
	// 表示当前周的第一天
	private int iFirstDayOfWeek = java.util.Calendar.MONDAY;

	private int Calendar_Width = 0;// 日历控件宽度
	private int Cell_Width = 0;// 每个单元格宽度

	TextView Top_Date = null;// 月份
	RelativeLayout relayoutPreMonth = null;// 上一个月
	RelativeLayout relayoutNextMonth = null;// 下一个月
	RelativeLayout mainLayout = null;
	ArrayList<String> Calendar_Source = null;

	/**
	 * Keys are day-of-month numbers only, with no month or year; updateCalendar applies an entry
	 * only to cells of the month being shown.
	 */
	Hashtable<Integer, Integer> calendar_Hashtable = new Hashtable<Integer, Integer>(); // 按日期存放单元格背景颜色

	Boolean[] flag = null;

	/**
	 * Static, so its value is shared by every instance of this activity; it holds the date in the
	 * grid's top-left cell, a Monday on or before the 1st of the shown month.
	 */
	public static Calendar calStartDate = Calendar.getInstance();
	public static int Calendar_WeekBgColor = 0; // 日历中每行第一个星期几田字格文字背景颜色
	public static int Calendar_DayBgColor = 0;// 日历中单元格默认背景颜色
	public static int unPresentMonth_FontColor = 0; // 日历中非本月日期文字颜色
	public static int today_FontColor = 0; // 日历中本天日期文字颜色
	public static int isPresentMonth_FontColor = 0;// 日历中本月日期文字颜色
	public static int special_Reminder = 0; // 日历中提醒时间段背景颜色
	public static int common_Reminder = 0;// 日历中普通日期时间段背景颜色
	public static int Calendar_WeekFontColor = 0; // 日历中每行第一个星期几文字文字颜色
	
	Calendar startDate = null;
	Calendar endDate = null;

	private String uuid;
	private String name;
	
	private boolean isFromApprovalList;
	
	/**
	 * In approval mode the tapped date is returned to the caller as the result and this screen
	 * closes; otherwise the schedule list for that day opens with the same uuid and name.
	 */
	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		@Override
		public void OnClick(DateWidgetDayCell item) {
			Calendar selected = Calendar.getInstance();
			selected.setTimeInMillis(item.getDate().getTimeInMillis());//从ui上传递来的时间
			if(isFromApprovalList){
				Intent intent = new Intent();
				intent.putExtra("date", selected);
				setResult(RESULT_OK, intent);
				finish();
			}else {
				Intent intent = new Intent(ctx, ScheduleList.class);
				intent.putExtra("name", name);
				intent.putExtra("uuid", uuid);
				intent.putExtra("calSelected", selected);
				ctx.startActivity(intent);
			}
		}
	};
 
	protected void initView() {
		
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		Calendar_Width = display.getWidth();
	
		// Width is split into seven columns and rounded up by one pixel so seven cells cover the
		// row: a 1080-pixel screen gives 1080/7 = 154, plus 1 = 155, and 7 × 155 = 1085.
		Cell_Width = (Calendar_Width / 7) + 1;

		setMyContentView(R.layout.schedule_calendar);
		// Users whose stored level is 1 get a text action button that opens a menu including
		// approval; others get a single-glyph button that goes straight to creating a plan.
		if (SP.getSp(ctx).getInt("level", 0) == 1) {
			topbar.setViewContent("工作计划-概览"
					, "操作");
		} else {
			topbar.setViewContent("工作计划-概览", "\ue61c");
		}

		mainLayout = (RelativeLayout) findViewById(R.id.layout_main_recview);

		Top_Date = (TextView) findViewById(R.id.Top_Date);// 月份
		relayoutPreMonth = (RelativeLayout) findViewById(R.id.btn_pre_month);// 上一月
		relayoutNextMonth = (RelativeLayout) findViewById(R.id.btn_next_month);// 下一月
		relayoutPreMonth.setOnClickListener(new Pre_MonthOnClickListener());
		relayoutNextMonth.setOnClickListener(new Next_MonthOnClickListener());

		// Top_Date must already be found here, because computing the start date also writes the
		// month title; calStartDate must be set before the cells are built and filled.
		calStartDate = getCalendarStartDate();// 得到日历显示的起始日期

		mainLayout.addView(generateCalendarMain());// 初始显示日历

		// Fills the new cells with dates right away, before any server marks arrive; layContent
		// must exist first, as updateCalendar invalidates it.
		updateCalendar();

		startDate = DateUtil.GetStartDate();// 本日历显示数据中的起始日期
		calToday = DateUtil.GetTodayDate();// 系统当前时间
		endDate = DateUtil.GetEndDate(startDate);// 日历显示数据结束日期

		// 各个颜色的设置
		Calendar_DayBgColor = getResources().getColor(R.color.Calendar_DayBgColor);// 日历中单元格默认背景颜色
		unPresentMonth_FontColor = getResources().getColor(R.color.unPresentMonth_FontColor); // 日历中非本月日期文字颜色
		today_FontColor = getResources().getColor(R.color.today_FontColor); // 日历中本天日期文字颜色
		isPresentMonth_FontColor = getResources().getColor(R.color.isPresentMonth_FontColor);// 日历中本月日期文字颜色
		special_Reminder = getResources().getColor(R.color.specialReminder); // 日历中提醒时间段背景颜色
		common_Reminder = getResources().getColor(R.color.commonReminder);// 日历中普通日期时间段背景颜色
		Calendar_WeekFontColor = getResources().getColor(R.color.Calendar_WeekFontColor); // 日历中每行第一个星期几文字文字颜色
	}

	protected void initListener() {
		topbar.setActionBtnClickListener(new TopBarView.MyActionBtnCallback() {
			@Override 
			public void onActionBtnClick() {
				if (SP.getSp(ctx).getInt("level", 0) == 1) {
					String[] items = { "创建计划", "审核计划" };
					new AlertDialog.Builder(ctx).setItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent;
							switch (which) {
							case 0:
								// 创建计划
								intent = new Intent(ctx,ScheduleCreate.class);
								// Opened for a result so that a RESULT_OK on return reloads the
								// marks in onActivityResult.
								startActivityForResult(intent, 0);
								break;
							case 1:
								// 审核计划
								intent = new Intent(ctx,ScheduleApprovalList.class);
								ctx.startActivity(intent);
								break;

							default:
								break;
							} 
						}
					}).show();
				} else {
					// 创建计划
					Intent intent  = new Intent(ctx,ScheduleCreate.class);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	protected void initData() {
		
		if(getIntent().hasExtra("isFromApprovalList")){
			//审核日历，要求得到一个日期
			isFromApprovalList = getIntent().getBooleanExtra("isFromApprovalList", false);
		}
		
		// The passed uuid and name are used only when both extras are present; otherwise the
		// stored uid and name are used, empty if none is stored.
		if (getIntent().hasExtra("uuid") && getIntent().hasExtra("name")) {
			uuid = getIntent().getStringExtra("uuid");
			name = getIntent().getStringExtra("name");
			
		} else {
			uuid = SP.getSp(ctx).getString("uid", "");
			name = SP.getSp(ctx).getString("name", "");
		}
		updateCalendar();
		if(isFromApprovalList){
			ImageView ivHint = (ImageView) findViewById(R.id.iv_hint);
			ivHint.setImageResource(R.drawable.schedule_wait_judge);
			// Approval mode loads the dates awaiting approval, with no uuid in the request, and
			// swaps in a different hint image.
			refreshDataApproval(0);
		}else {
			refreshData(0);
		}
	}

	@Override
	protected void refreshData(int flag) {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			protected HashMap<String, Object> doInBackground(Integer... params) {
				// Builds a two-digit month from the zero-based counter: index 2 gives "3", then
				// "03"; index 10 gives "11". The request key is the year followed by that month.
				String month = (iMonthViewCurrentMonth + 1) + ""; // 月份
				if ((Integer.parseInt(month)) < 10) {
					month = "0" + month;
				}
				String year = iMonthViewCurrentYear + "";
				return DataProvider.scheduleGetrec(ctx, year + month, uuid);
			}

			protected void onPostExecute(final HashMap<String, Object> result) {
				dismissLoadingDialog();
				if (result != null) {
					// 清除表里之前已经读取的数据
					calendar_Hashtable.clear();
					// "yes" and "err" each hold a comma-separated list of day numbers; the strings
					// "null" and "false" mean no days. Each entry must parse as an integer, or
					// parseInt throws.
					String yesStr = (String) result.get("yes");
					String errStr = (String) result.get("err");

					if (!TextUtils.isEmpty(yesStr)&&!yesStr.equals("null") && !yesStr.equals("false")) {// 按返回时间天读取数据标记状态
						String[] arrayYes = yesStr.split(",");
						for (int i = 0; i < arrayYes.length; i++) {
							calendar_Hashtable.put(Integer.parseInt(arrayYes[i]),0xFF9ED2A2);
						}
					}
					// Filled after the "yes" days, so a day in both lists keeps this second
					// colour, since put replaces the earlier value.
					if (!TextUtils.isEmpty(errStr)&&!errStr.equals("false") && !errStr.equals("null")) {// 按返回时间天读取数据标记状态
						String[] arrayYes = errStr.split(",");
						for (int i = 0; i < arrayYes.length; i++) {
							calendar_Hashtable.put(Integer.parseInt(arrayYes[i]), 0xFFF9EE7A);
						}
					}
					updateCalendar();
				} else {
					// A failed request still redraws the grid for the month in the title, unmarked.
					calendar_Hashtable.clear();
					updateCalendar();
				}
				super.onPostExecute(result);
			}
			
		}.execute();
	 
	}
	
	private void refreshDataApproval(int flag) {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

			@Override
			protected void onPreExecute() {
				showLoadingDialog();
				super.onPreExecute();
			}

			protected HashMap<String, Object> doInBackground(Integer... params) {
				String month = (iMonthViewCurrentMonth + 1) + ""; // 月份
				if ((Integer.parseInt(month)) < 10) {
					month = "0" + month;
				}
				String year = iMonthViewCurrentYear + "";
				// Unlike refreshData, the request carries only the year and month, and the
				// "default" list gets the same colour that refreshData uses for "err" days.
				return DataProvider.scheduleJudgedate(ctx, year + month);
			}

			protected void onPostExecute(final HashMap<String, Object> result) {
				dismissLoadingDialog();
				if (result != null) {
					// 清除表里之前已经读取的数据
					calendar_Hashtable.clear();
					String datStr = (String) result.get("default");

					if (!TextUtils.isEmpty(datStr)&&!datStr.equals("null") && !datStr.equals("false")) {// 按返回时间天读取数据标记状态
						String[] arrayYes = datStr.split(",");
						for (int i = 0; i < arrayYes.length; i++) {
							calendar_Hashtable.put(Integer.parseInt(arrayYes[i]), 0xFFF9EE7A);
						}
					}

					updateCalendar();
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
			DateWidgetDayHeader day = new DateWidgetDayHeader(this, 
					Cell_Width, MyTools.dip2px(ctx, 20));
			// Calendar_WeekBgColor已经没有用了
			int iWeekDay = iDay + 2;
			// iDay + 2 maps column 0 to Calendar.MONDAY (2) through column 5 to SATURDAY (7);
			// column 6 gives 8, which wraps to SUNDAY (1), matching the Monday-first grid.
			if (iWeekDay > 7)
				iWeekDay = 1;
			day.setData(iWeekDay);
			layRow.addView(day);
		}
		return layRow;
	}

	private View generateCalendarMain() {
		layContent = DateUtil.createLayout(LinearLayout.VERTICAL,ctx);
		layContent.addView(generateCalendarHeader());
		days.clear();
		// Six rows of seven give 42 cells, enough for a month spread over six weeks. days is cleared
		// above, so updateCalendar walks exactly these cells, one day per cell, from calStartDate.
		for (int iRow = 0; iRow < 6; iRow++) {
			layContent.addView(generateCalendarRow());
		}
		return layContent;
	}
 

	private View generateCalendarRow() {
		LinearLayout layRow = DateUtil.createLayout(LinearLayout.HORIZONTAL,ctx);
		// 每行中的每个格子里面的数据
		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayCell dayCell = new DateWidgetDayCell(this, Cell_Width,
					Cell_Width);
			dayCell.setItemClick(mOnDayCellClick);
			// Cells are appended in row-major order, which is the order in which updateCalendar
			// assigns consecutive days.
			days.add(dayCell);
			layRow.addView(dayCell);
		}
		return layRow;
	}
 
	private Calendar getCalendarStartDate() {
		// 读取系统当前时间
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);
		calStartDate.setTimeInMillis(System.currentTimeMillis());
		calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		UpdateStartDateForMonth();
		return calStartDate;
	}

	private void UpdateStartDateForMonth() {
		// Month and year are read before the date is moved back into the previous month, so the
		// counters and title name the shown month, not the month of the grid's first cell.
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
		// 日历控件中显示时间的起始时间
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);
		// 更新日历中的年月
		UpdateCurrentMonthDisplay();

		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			// Counts how many days the 1st lies after Monday: a 1st on Wednesday (4) gives 4 - 2 =
			// 2, so the grid starts two days earlier; a 1st on Sunday (1) gives -1, which becomes
			// 6.
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		// Taken only if iFirstDayOfWeek is set to SUNDAY; the header columns stay Monday-first
		// either way.
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0)
				iDay = 6;
		}
		// Adding a negative amount to DAY_OF_WEEK moves the date back that many days, crossing
		// into the previous month when needed.
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	private void updateCalendar() {
		// 更换日历单元格中日期显示及颜色
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
		// 日历中每行的单元格
		for (int i = 0; i < days.size(); i++) {
			int iYear = calCalendar.get(Calendar.YEAR);
			int iMonth = calCalendar.get(Calendar.MONTH);
			int iDay = calCalendar.get(Calendar.DATE);
			int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);
			DateWidgetDayCell dayCell = days.get(i);
			boolean bToday = false;
			// 判断是否为当前日期

			if (calToday.get(Calendar.YEAR) == iYear
					&& calToday.get(Calendar.MONTH) == iMonth
					&& calToday.get(Calendar.DATE) == iDay) {
				bToday = true;
			}

			// Saturday, Sunday and 1 January are flagged as holidays; the cell decides how the
			// flag is drawn.
			boolean bHoliday = false;
			if ((iDayOfWeek == Calendar.SATURDAY)// 周六和周日为休息日
					|| (iDayOfWeek == Calendar.SUNDAY))
				bHoliday = true;
			if ((iMonth == Calendar.JANUARY) && (iDay == 1))
				bHoliday = true;

			// A cell takes a mark colour only if its day number has one and the cell is in the
			// shown month, so a 3rd of the next month in the last row never takes the mark for the
			// 3rd.
			int cellBgColor;
			//判断是否为当前显示的月份
			if ((!calendar_Hashtable.containsKey(iDay))||(iMonthViewCurrentMonth != iMonth)) {
				cellBgColor = Calendar_DayBgColor;// 日历中单元格默认背景颜色
			} else {
				cellBgColor = calendar_Hashtable.get(iDay);
			}

			dayCell.setData(iYear, iMonth, iDay, bToday, bHoliday,
					iMonthViewCurrentMonth, cellBgColor);
			// The cursor advances after setData, so the 42 cells cover 42 consecutive days from
			// calStartDate.
			calCalendar.add(Calendar.DATE, 1);

			dayCell.refreshView();
		}

		layContent.invalidate();
	}

	// 日历控件中（年、月）
	private void UpdateCurrentMonthDisplay() {
		// Calendar months are zero-based, hence the +1 for display.
		String date = calStartDate.get(Calendar.YEAR) + getString(R.string.year) // 年
				+ (calStartDate.get(Calendar.MONTH) + 1) + getString(R.string.month);// 月
		Top_Date.setText(date);
	}

	class Pre_MonthOnClickListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			iMonthViewCurrentMonth--;
			// Stepping back from January (0) gives -1, which becomes December (11) of the previous
			// year.
			if (iMonthViewCurrentMonth == -1) {
				iMonthViewCurrentMonth = 11;
				iMonthViewCurrentYear--;
			}
			// 日历控件中显示时间的起始时间
			calStartDate.set(Calendar.DATE, 1);
			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
			calStartDate.set(Calendar.HOUR_OF_DAY, 0);
			calStartDate.set(Calendar.MINUTE, 0);
			calStartDate.set(Calendar.SECOND, 0);
			calStartDate.set(Calendar.MILLISECOND, 0);

			UpdateStartDateForMonth();

			// A copy, so later changes to the static calStartDate do not move startDate.
			startDate = (Calendar) calStartDate.clone();// 获得本日历显示数据中的起始日期
		
			endDate = DateUtil.GetEndDate(startDate);
			if(isFromApprovalList){
				refreshDataApproval(0);
			}else {
				refreshData(0);
			}

		}
	}

	class Next_MonthOnClickListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			iMonthViewCurrentMonth++;
			// Stepping past December (11) wraps to January (0) of the next year.
			if (iMonthViewCurrentMonth == 12) {
				iMonthViewCurrentMonth = 0;
				iMonthViewCurrentYear++;
			}
			// 日历控件中显示时间的起始时间
			calStartDate.set(Calendar.DATE, 1);
			calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
			calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);

			UpdateStartDateForMonth();

			startDate = (Calendar) calStartDate.clone();
			endDate = DateUtil.GetEndDate(startDate);
			if(isFromApprovalList){
				refreshDataApproval(0);
			}else {
				refreshData(0);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return reloads, using the same mode as the initial load.
		if (resultCode == RESULT_OK) {
			MLog.i(TAG, "刷新数据");
			if(isFromApprovalList){
				refreshDataApproval(0);
			}else {
				refreshData(0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

}
