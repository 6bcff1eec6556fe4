/*
 * Plans visits as the staff member through `DataProvider`, then acts as the manager. The manager
 * filters the approval list by calendar day and by employee, approves one plan with a new time and
 * a remark, and rejects another. The second test has the staff member cancel an approved plan,
 * which must wait for the manager. The assertions compare plan status values with fixed numbers.
 * `plan`, `date`, `filterByDay` and `openDetail` share the dates derived from `ScheduleTest.day`.
 */
package com.selsanor.common.plans;

import static com.selsanor.common.TestSupport.*;
import static com.selsanor.common.plans.Plans.*;
import static com.selsanor.common.plans.ScheduleTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.selsanor.common.AppTestRunner;
import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.schedule.ScheduleApprovalDetail;
import com.selsanor.common.activity.schedule.ScheduleApprovalList;
import com.selsanor.common.activity.schedule.ScheduleCalendar;
import com.selsanor.common.activity.schedule.ScheduleDetail;
import com.selsanor.common.activity.schedule.ScheduleEmployeList;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.view.ItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

@RunWith(AppTestRunner.class)
public class ScheduleApprovalTest {

	@Test
	public void managerFiltersByDayAndEmployeeThenApprovesAndRejects() throws Exception {
		// the staff member plans two visits on the 12th and one on the 13th
		TestSupport.login(STAFF, STAFF_PWD);
		// Two plans fall on the 12th and one on the 13th, giving the counts the day filters
		// expect.
		int a = plan(12, "华联超市"), b = plan(12, "京城商贸"), c = plan(13, "好邻居便利店");

		TestSupport.login(MANAGER, MANAGER_PWD);
		ScheduleCalendar cal = openModule(15, ScheduleCalendar.class);
		action(cal, 1);
		ScheduleApprovalList list = openStarted(ScheduleApprovalList.class);
		// At least three, since earlier tests may have left pending plans.
		TestSupport.waitFor(() -> rows(list).size() >= 3);

		filterByDay(list, 12, 2);
		assertEquals("华联超市", rows(list).get(0).get("obname"));
		// a day without pending plans shows none
		filterByDay(list, 14, 0);
		filterByDay(list, 13, 1);
		assertEquals(c, rows(list).get(0).get("sid"));

		// the employee filter keeps the day filter
		action(list, 1);
		Intent empReq = TestSupport.nextStarted(ScheduleEmployeList.class);
		ScheduleEmployeList emp = open(ScheduleEmployeList.class, empReq);
		TestSupport.waitFor(() -> !rows(emp).isEmpty());
		// The row view is built straight from the adapter instead of being found on screen.
		ItemView row = (ItemView) adapter(emp).getView(0, null, null);
		assertTrue(((android.widget.TextView) row.findViewById(R.id.tv_left)).getText().toString().startsWith("张三（"));
		tap(row);
		deliver(list, empReq, emp);
		// The employee filter combined with the 13th's day filter leaves one row.
		TestSupport.waitFor(() -> rows(list).size() == 1 && "张三".equals(rows(list).get(0).get("name")));

		// approve the 13th's plan, moved to the afternoon, with a remark
		ScheduleApprovalDetail detail = openDetail(list);
		tap(detail, R.id.itemview_time);
		choose(1);
		item(detail, R.id.itemview_approval).getMiddleEditText().setText("按时执行");
		detail.findViewById(R.id.btn_yes).performClick();
		TestSupport.waitFor(detail::isFinishing);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		HashMap<String, Object> info = DataProvider.scheduleInfo(app(), c);
		assertEquals(0, info.get("status"));
		assertEquals("按时执行", info.get("reply"));
		// The new time chosen on the detail screen reads back as 99.
		assertEquals(99, DataProvider.scheduleList(app(), 0, 1, date(13), 1, "u1001").get(0).get("time"));

		// reject the first of the 12th
		filterByDay(list, 12, 2);
		ScheduleApprovalDetail detail2 = openDetail(list);
		detail2.findViewById(R.id.btn_no).performClick();
		TestSupport.waitFor(detail2::isFinishing);
		// Rejecting plan a gives status 7, while b, which was not acted on, reads 4.
		assertEquals(7, DataProvider.scheduleInfo(app(), a).get("status"));
		assertEquals(4, DataProvider.scheduleInfo(app(), b).get("status"));
		// the approved plan is marked green in the staff member's month
		String yes = (String) DataProvider.scheduleGetrec(app(), date(13).substring(0, 7).replace("-", ""), "u1001").get("yes");
		// Wrapping the list in commas means ",13," cannot match 113 or 131; the list itself is the
		// failure message.
		assertTrue(yes, ("," + yes + ",").contains(",13,"));
	}

	@Test
	public void approvedPlanCancelledByStaffWaitsForTheManager() throws Exception {
		TestSupport.login(STAFF, STAFF_PWD);
		int sid = plan(25, "华联超市");
		TestSupport.login(MANAGER, MANAGER_PWD);
		DataProvider.scheduleJudge(app(), sid, 1, date(25), -1, "");
		TestSupport.login(STAFF, STAFF_PWD);
		ScheduleDetail detail = open(ScheduleDetail.class, new Intent().putExtra("hashmap", DataProvider.scheduleList(app(), 0, 1,
				date(25), 1, "u1001").stream().filter(r -> r.get("sid").equals(sid)).findFirst().get()));
		// The cancel button appears only once the screen has loaded the plan's state.
		TestSupport.waitFor(() -> detail.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
		item(detail, R.id.itemview_reason).getMiddleEditText().setText("改期");
		detail.findViewById(R.id.btn_cancel).performClick();
		waitToast("撤销成功等待上级领导审批");
		assertEquals(6, DataProvider.scheduleInfo(app(), sid).get("status"));
		TestSupport.login(MANAGER, MANAGER_PWD);
		DataProvider.scheduleJudge(app(), sid, 1, null, -1, "");
		assertEquals(5, DataProvider.scheduleInfo(app(), sid).get("status"));
		// once cancelled it can't be cancelled again
		TestSupport.login(STAFF, STAFF_PWD);
		// A second cancel returns null.
		assertEquals(null, DataProvider.scheduleCancel(app(), sid, "再次"));
	}

	/** A plan of the logged-in user on day d of this month, through the app's call; its sid. */
	static int plan(int d, String obname) {
		// The add call returns a map whose "default" entry is the new plan's sid.
		return (Integer) DataProvider.scheduleAdd(app(), 1, date(d), "501", "", 10, obname, 0).get("default");
	}

	static String date(int d) {
		// Formats `ScheduleTest.day(d)` as yyyy-MM-dd.
		return new SimpleDateFormat("yyyy-MM-dd").format(day(d).getTime());
	}

	/** The date filter: the approval calendar marks the days with pending plans; a tap returns one. */
	static void filterByDay(ScheduleApprovalList list, int d, int count) {
		action(list, 0);
		Intent req = TestSupport.nextStarted(ScheduleCalendar.class);
		assertTrue(req.getBooleanExtra("isFromApprovalList", false));
		ScheduleCalendar cal = open(ScheduleCalendar.class, req);
		// The calendar is ready once the 12th, which holds pending plans in this test, shows
		// yellow.
		TestSupport.waitFor(() -> bg(cell(cal, day(12))) == ScheduleTest.YELLOW);
		cell(cal, day(d)).performClick();
		// Tapping a day finishes the calendar, so its result can be delivered to the list.
		assertTrue(cal.isFinishing());
		deliver(list, req, cal);
		// Every row's date must equal `day(d)` in milliseconds, so the list reflects this day and
		// no other.
		TestSupport.waitFor(() -> rows(list).size() == count
				&& rows(list).stream().allMatch(r -> (Long) r.get("date") == day(d).getTimeInMillis()));
	}

	static ScheduleApprovalDetail openDetail(ScheduleApprovalList list) {
		// Opens the first row of the list and waits until its status shows pending.
		tapRow(list.findViewById(R.id.listview), "sid=" + rows(list).get(0).get("sid"));
		Intent req = TestSupport.nextStarted(ScheduleApprovalDetail.class);
		ScheduleApprovalDetail detail = open(ScheduleApprovalDetail.class, req);
		TestSupport.waitFor(() -> "待审核".equals(item(detail, R.id.itemview_status).getMiddleText()));
		return detail;
	}
}
