/*
 * Drives the work-plan screens end to end: a staff member creates a plan from the calendar,
 * picking its date and customer, finds it on the day list and detail screen, and cancels it. A
 * second test covers paging of the day list, and a manager creating a plan for another employee.
 * Each step opens the next activity from the Intent the previous one started (nextStarted, then
 * open). Results go back through deliver or receiveResult, so the order of calls follows the
 * user's path. The stub server's request counter is compared to show that some refusals never
 * reach the server.
 */
package com.selsanor.common.plans;

import static com.selsanor.common.TestSupport.*;
import static com.selsanor.common.plans.Plans.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.schedule.ScheduleCalendar;
import com.selsanor.common.activity.schedule.ScheduleCreate;
import com.selsanor.common.activity.schedule.ScheduleCustomerSearch;
import com.selsanor.common.activity.schedule.ScheduleDetail;
import com.selsanor.common.activity.schedule.ScheduleList;
import com.selsanor.common.AppTestRunner;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.view.MyDatePickerDialog;
import com.selsanor.common.view.TabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class ScheduleTest {

	/**
	 * ARGB background colours compared with a calendar cell's background. YELLOW is the colour the
	 * first test waits for after creating a plan that still awaits approval.
	 */
	static final int GREEN = 0xFF9ED2A2, YELLOW = 0xFFF9EE7A;

	@Test
	public void staffPlansAVisitOnAChosenDayAndCancelsItWithAReason() throws Exception {
		TestSupport.login(STAFF, STAFF_PWD);
		// Module 15 is opened through the module page. The day is built once and reused, so the
		// date set in the picker, the cell tapped later and the list's Calendar extra all refer to
		// the same instant.
		ScheduleCalendar cal = openModule(15, ScheduleCalendar.class);
		Calendar day = day(20);
		action(cal);
		Intent createReq = TestSupport.nextStarted(ScheduleCreate.class);
		ScheduleCreate create = open(ScheduleCreate.class, createReq);
		tap(create, R.id.itemview_type);
		// Picks the first entry of the plan-type dialog. The second test shows that submitting
		// without a type is refused.
		choose(0);
		// the date through the picker
		tap(create, R.id.itemview_date);
		// The date row opens a MyDatePickerDialog. Its DatePicker is set directly and the positive
		// button confirms it, as a user would.
		MyDatePickerDialog picker = (MyDatePickerDialog) ShadowDialog.getLatestDialog();
		find(picker.getWindow().getDecorView(), DatePicker.class).get(0)
				.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the customer through the search page, which returns the pick by the bridge
		tap(create, R.id.itemview_obj);
		Intent searchReq = TestSupport.nextStarted(ScheduleCustomerSearch.class);
		// The search screen is started with type 1. Its page URL must carry the location and
		// source=1.
		assertEquals(1, searchReq.getIntExtra("type", 0));
		ScheduleCustomerSearch search = open(ScheduleCustomerSearch.class, searchReq);
		assertTrue(loaded(search), loaded(search).contains("object/search?loc=") && loaded(search).contains("&source=1"));
		assertTrue(fetch(loaded(search)).contains("data-id=\"501\" data-name=\"华联超市\""));
		// The page's bridge call sendObid returns customer 501. deliver then hands the search
		// screen's result back to the create screen.
		bridge(search).sendObid("501", "华联超市");
		deliver(create, searchReq, search);
		// The '#' typed here comes back as a line break on the detail screen, as the content check
		// below shows.
		item(create, R.id.itemview_content).getMiddleEditText().setText("检查陈列#补货");
		create.findViewById(R.id.btn_submit).performClick();
		// Submission is asynchronous, so the test polls until the screen finishes before reading
		// the toast.
		TestSupport.waitFor(create::isFinishing);
		assertEquals("工作计划创建成功", ShadowToast.getTextOfLatestToast());
		// Delivering the create screen's result to the calendar makes it reload the month, which
		// recolours the day's cell.
		deliver(cal, createReq, create);

		// marked in the month (awaiting approval: yellow), listed on that day
		TestSupport.waitFor(() -> bg(cell(cal, day)) == YELLOW);
		cell(cal, day).performClick();
		Intent listReq = TestSupport.nextStarted(ScheduleList.class);
		// The list must be opened for exactly the tapped day: the serialized Calendar must carry
		// the same millis as day(20).
		assertEquals(day.getTimeInMillis(), ((Calendar) listReq.getSerializableExtra("calSelected")).getTimeInMillis());
		ScheduleList list = open(ScheduleList.class, listReq);
		TestSupport.waitFor(() -> rows(list).size() == 1);
		assertEquals("华联超市", rows(list).get(0).get("obname"));
		// Status 4 on the row goes with the awaiting-review text the detail screen shows below.
		assertEquals(4, rows(list).get(0).get("status"));

		tapRow(list.findViewById(R.id.listview), "华联超市");
		Intent detailReq = TestSupport.nextStarted(ScheduleDetail.class);
		ScheduleDetail detail = open(ScheduleDetail.class, detailReq);
		TestSupport.waitFor(() -> detail.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
		assertEquals("待审核", item(detail, R.id.itemview_status).getMiddleText());
		assertEquals("检查陈列\n补货", item(detail, R.id.itemview_content).getMiddleText());
		// an empty reason is refused before any request
		int before = TestSupport.server().requests;
		detail.findViewById(R.id.btn_cancel).performClick();
		assertEquals("请输入撤销理由", ShadowToast.getTextOfLatestToast());
		assertEquals(before, TestSupport.server().requests);
		item(detail, R.id.itemview_reason).getMiddleEditText().setText("客户出差");
		detail.findViewById(R.id.btn_cancel).performClick();
		TestSupport.waitFor(detail::isFinishing);
		assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
		deliver(list, detailReq, detail);
		// After the list reloads, the cancelled plan has left the current tab.
		TestSupport.waitFor(() -> rows(list).isEmpty());
		// now in the history tab, cancelled
		((TabView) list.findViewById(R.id.tabView)).check(R.id.radio1);
		TestSupport.waitFor(() -> rows(list).size() == 1);
		// In the history tab the same plan appears again, now with status 5.
		assertEquals(5, rows(list).get(0).get("status"));
		((TabView) list.findViewById(R.id.tabView)).check(R.id.radio2);
		// The colleagues' tab loads a web page for the selected day, with the date formatted as
		// yyyy-MM-dd.
		assertTrue(loaded(list).contains("schedule/checkothers?date="
				+ new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + "&e=1&token="));
		assertTrue(fetch(loaded(list)).contains("同事的工作计划"));
		// a month that needs six week rows shows its last day
		Calendar last = sixRowMonth(cal);
		last.set(Calendar.DATE, last.getActualMaximum(Calendar.DATE));
		// Polls until a cell for the month's last day exists, which needs a sixth week row in the
		// grid.
		TestSupport.waitFor(() -> cell(cal, last) != null);
	}


	@Test
	public void dayListPagesByTenAndManagerPlansForAnEmployeeWithoutApproval() throws Exception {
		TestSupport.login(STAFF, STAFF_PWD);
		// Twelve plans on day 27 are more than the first page of ten, so the list adds a load-more
		// footer.
		for (int i = 0; i < 12; i++) {
			ScheduleApprovalTest.plan(27, "店" + i);
		}
		// Opens the list directly with an employee's name, uuid and day, the extras the list
		// reads.
		Intent open = new Intent().putExtra("name", "张三").putExtra("uuid", "u1001").putExtra("calSelected", day(27));
		ScheduleList list = open(ScheduleList.class, open);
		TestSupport.waitFor(() -> rows(list).size() == 10);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		assertEquals(1, lv.getFooterViewsCount());
		lv.findViewById(R.id.layout_loadmore).performClick();
		TestSupport.waitFor(() -> rows(list).size() == 12);
		// Once all twelve rows are loaded, the footer is removed.
		assertEquals(0, lv.getFooterViewsCount());
		// opened without a day: the colleagues' tab asks for today, and creation starts with no date
		ScheduleList all = open(ScheduleList.class, null);
		((TabView) all.findViewById(R.id.tabView)).check(R.id.radio2);
		assertTrue(loaded(all).contains("checkothers?date=" + new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()) + "&"));
		action(all);
		assertEquals("请选择计划拜访日期", item(openStarted(ScheduleCreate.class), R.id.itemview_date).getMiddleText());

		// the manager picks the executor in the staff tree: group, then person
		TestSupport.login(MANAGER, MANAGER_PWD);
		ScheduleCreate create = open(ScheduleCreate.class, new Intent().putExtra("calSelected", day(27)));
		// The executor row starts out as the logged-in manager.
		assertEquals("李经理", item(create, R.id.itemview_employees).getMiddleText());
		tap(create, R.id.itemview_employees);
		choose(0);
		// Two choices walk the staff tree: the first group, then its first person.
		choose(0);
		assertEquals("张三", item(create, R.id.itemview_employees).getMiddleText());
		tap(create, R.id.itemview_obj);
		// The search screen is skipped: its RESULT_OK Intent is fed straight to the create screen.
		shadowOf(create).receiveResult(TestSupport.nextStarted(ScheduleCustomerSearch.class), Activity.RESULT_OK,
				new Intent().putExtra("obId", "503").putExtra("obName", "京城商贸"));
		create.findViewById(R.id.btn_submit).performClick();
		// With a customer set but no type, submit stops at the type check.
		assertEquals("请选择计划类型", ShadowToast.getTextOfLatestToast());
		tap(create, R.id.itemview_type);
		choose(1);
		create.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(create::isFinishing);
		// Reads the plan back through DataProvider. The second type choice is stored as type 2,
		// and the plan gets status 0 rather than the 4 the staff member's plan got in the first
		// test.
		assertTrue(DataProvider.scheduleList(app(), 0, 1, ScheduleApprovalTest.date(27), 2, "u1001").stream()
				.anyMatch(r -> "京城商贸".equals(r.get("obname")) && (Integer) r.get("status") == 0 && (Integer) r.get("type") == 2));
	}

	/** Day d of the month shown. */
	static Calendar day(int d) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so two calls with the same d yield equal millis; for
		// example, day(20) is the 20th of this month at midnight.
		c.clear();
		Calendar now = Calendar.getInstance();
		// Calendar is lenient by default, so a d past the month's end rolls over; for example,
		// day(31) in a 30-day month gives the 1st of the next month.
		c.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), d);
		return c;
	}
}
