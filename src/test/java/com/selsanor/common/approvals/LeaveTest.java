/*
 * Drives leave and overtime requests through LeaveList. byDays() and byHours() pick a menu entry,
 * dates, times and a type through Flow's dialog helpers and return the form before it is
 * submitted. The test then submits with done() when the form should close, or toast() when the
 * server or the form refuses it. A manager approves or rejects from LeaveApprovalList, and the
 * applicant logs in again to see the outcome. list() and byDays() are also statically imported by
 * the fee and trip tests.
 */
package com.selsanor.common.approvals;

import static com.selsanor.common.TestSupport.*;
import static com.selsanor.common.approvals.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.leavemgr.JiaBanCreate;
import com.selsanor.common.activity.leavemgr.LeaveApprovalList;
import com.selsanor.common.activity.leavemgr.LeaveCreate;
import com.selsanor.common.activity.leavemgr.LeaveDetail;
import com.selsanor.common.activity.leavemgr.LeaveHistory;
import com.selsanor.common.activity.leavemgr.LeaveList;
import com.selsanor.common.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class LeaveTest {

	@Test
	public void leaveByDaysAndByHoursIsListedAndASecondOverTheSameTimeOrBeyondTheQuotaIsRefused() throws Exception {
		// Module 3 is the leave list, opened here as the staff account.
		LeaveList list = module(STAFF, STAFF_PWD, 3, LeaveList.class);
		// Third to fourth of March 2031, with the type at index 0 of the type dialog.
		LeaveCreate c = byDays(list, 2031, 3, 3, 4, 0);
		text(c, R.id.itemview_mark, "家里有事");
		assertEquals("请假提交成功，请留意管理员批复。", done(c, R.id.btn_submit));
		// The finished form's result is handed to the list so it reloads and shows the new row.
		result(list, c);
		assertTrue(row(list(list), "2031-03-03至2031-03-04").contains("待审核"));

		// A two-hour leave on the tenth, from 9:00 to 11:00, with the type at index 1.
		c = byHours(list, 2031, 3, 10, 9, 11, 1);
		assertEquals("请假提交成功，请留意管理员批复。", done(c, R.id.btn_submit));
		result(list, c);
		rows(list(list), "2031-03-10 09:00至11:00");

		// The span 10:00 to 12:00 overlaps the earlier 9:00 to 11:00 by an hour, so the server
		// refuses it as a duplicate and the form stays open.
		c = byHours(list, 2031, 3, 10, 10, 12, 0);
		assertEquals("提交失败（存在重复申请被拒绝）", toast(c, R.id.btn_submit));
		assertFalse(c.isFinishing());
		// 年假 has 5 days (stubs/data.json leave_quota)
		c = byDays(list, 2031, 4, 1, 10, 2);
		assertEquals("提交失败（没有足够的可申请配额）", toast(c, R.id.btn_submit));
		assertFalse(c.isFinishing());
		// the form itself refuses a missing type or an end before the start
		c = byDays(list, 2031, 4, 20, 21, -1);
		assertEquals("请填写完整内容", toast(c, R.id.btn_submit));
		// The start on the 21st is after the end on the 20th, which the form rejects itself.
		c = byDays(list, 2031, 4, 21, 20, 0);
		assertEquals("请假开始日期必须小于结束日期", toast(c, R.id.btn_submit));
	}

	@Test
	public void managerApprovesOneAndRejectsOneWithAnOpinionTheApplicantSeesItAndCancelsAPendingOne() throws Exception {
		LeaveList mine = module(STAFF, STAFF_PWD, 3, LeaveList.class);
		done(byDays(mine, 2031, 5, 5, 5, 0), R.id.btn_submit);
		// The twelfth uses type index 1, which the detail later shows as 病假.
		done(byDays(mine, 2031, 5, 12, 12, 1), R.id.btn_submit);
		LeaveCreate last = byDays(mine, 2031, 5, 20, 20, 0);
		done(last, R.id.btn_submit);
		// Only the last form's result is delivered; open() still waits until the matching row
		// appears.
		result(mine, last);
		open(list(mine), "2031-05-20");
		LeaveDetail d = openStarted(LeaveDetail.class);
		// The cancel button is shown only after the detail has loaded a pending request.
		TestSupport.waitFor(() -> d.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
		assertEquals("撤销申请成功", done(d, R.id.btn_cancel));
		result(mine, d);
		// After the cancel, the list must still hold the twelfth and no longer the twentieth.
		TestSupport.waitFor(() -> texts(list(mine)).contains("2031-05-12") && !texts(list(mine)).contains("2031-05-20"));

		LeaveList m = module(MANAGER, MANAGER_PWD, 3, LeaveList.class);
		// Entry 2 of the manager's menu opens the approval list; its rows combine the applicant's
		// name and the date.
		action(m, 2);
		LeaveApprovalList a = openStarted(LeaveApprovalList.class);
		open(list(a), "张三 2031-05-05");
		LeaveDetail agree = openStarted(LeaveDetail.class);
		assertEquals("同意申请成功", done(agree, R.id.btn_agree));
		result(a, agree);
		open(list(a), "张三 2031-05-12");
		LeaveDetail reject = openStarted(LeaveDetail.class);
		// A rejection without an opinion is refused, and the opinion typed next is the one the
		// applicant later sees.
		assertEquals("请填写审批意见", toast(reject, R.id.btn_reject));
		item(reject, R.id.itemview_yijian).getMiddleEditText().setText("人手不足");
		assertEquals("驳回申请成功", done(reject, R.id.btn_reject));

		LeaveList list = module(STAFF, STAFF_PWD, 3, LeaveList.class);
		assertTrue(row(list(list), "2031-05-05").contains("已批准"));
		assertTrue(row(list(list), "2031-05-12").contains("未批准"));
		open(list(list), "2031-05-12");
		LeaveDetail seen = openStarted(LeaveDetail.class);
		TestSupport.waitFor(() -> item(seen, R.id.itemview_yijian).getVisibility() == View.VISIBLE);
		// The opinion appears as the left text of its row once that row becomes visible.
		assertEquals("人手不足", left(seen, R.id.itemview_yijian));
		assertTrue(item(seen, R.id.itemview_status).getMiddleText().startsWith("未批准"));
		assertEquals("病假", item(seen, R.id.itemview_type).getMiddleText());
		// A decided request can no longer be cancelled, so its button is gone.
		assertEquals(View.GONE, seen.findViewById(R.id.btn_cancel).getVisibility());
		open(list(list), "2031-05-05");
		LeaveDetail approved = openStarted(LeaveDetail.class);
		TestSupport.waitFor(() -> item(approved, R.id.itemview_status).getMiddleText().startsWith("已批准"));
	}

	@Test
	public void overtimeIsSubmittedAndApprovedAndCountedOnTheHistoryPage() throws Exception {
		LeaveList list = module(STAFF, STAFF_PWD, 3, LeaveList.class);
		// Menu entry 1, sub-entry 0 opens the overtime form.
		action(list, 1, 0);
		JiaBanCreate j = openStarted(JiaBanCreate.class);
		// Flow.date() takes the month as 1 to 12 and subtracts one for the dialog.
		date(j, R.id.itemview_selectdate, 2031, 7, 1);
		time(j, R.id.itemview_stardate, 18, 0);
		time(j, R.id.itemview_enddate, 21, 0);
		assertEquals("加班申请提交成功，请留意管理员批复。", done(j, R.id.btn_submit));

		LeaveList m = module(MANAGER, MANAGER_PWD, 3, LeaveList.class);
		action(m, 2);
		LeaveApprovalList a = openStarted(LeaveApprovalList.class);
		open(list(a), "张三 2031-07-01 18:00至21:00");
		LeaveDetail d = openStarted(LeaveDetail.class);
		// Waits for the detail to load, shown by its type row reading 加班.
		TestSupport.waitFor(() -> "加班".equals(item(d, R.id.itemview_type).getMiddleText()));
		assertEquals("同意申请成功", done(d, R.id.btn_agree));

		list = module(STAFF, STAFF_PWD, 3, LeaveList.class);
		assertTrue(row(list(list), "2031-07-01 18:00").contains("已批准"));
		// The radio button opens the history page, which loads a stats URL from the test server.
		list.findViewById(R.id.radio1).performClick();
		LeaveHistory h = openStarted(LeaveHistory.class);
		String url = loaded(h);
		assertTrue(url, url.startsWith(TestSupport.server().base() + "lv/stats?"));
		// The fetched page must contain the overtime row of the statistics table.
		String page = fetch(url);
		assertTrue(page, page.contains("张三的请假加班统计") && page.contains("<td>加班</td><td>1</td><td>1</td>"));
	}

	/**
	 * Every list screen in these tests keeps its rows in a ListView with id listview.
	 */
	static ListView list(android.app.Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/** LeaveList menu 创建请假条 - 按天数请假, the two dates (month m) and the type at that index (-1 none). */
	static LeaveCreate byDays(LeaveList list, int y, int m, int from, int to, int type) {
		// Menu entry 0, sub-entry 1 is the by-days form; byHours() uses sub-entry 0.
		action(list, 0, 1);
		LeaveCreate c = openStarted(LeaveCreate.class);
		date(c, R.id.itemview_stardate, y, m, from);
		date(c, R.id.itemview_enddate, y, m, to);
		type(c, type);
		return c;
	}

	/** 按小时请假 on that day from hour to hour. */
	static LeaveCreate byHours(LeaveList list, int y, int m, int d, int from, int to, int type) {
		action(list, 0, 0);
		LeaveCreate c = openStarted(LeaveCreate.class);
		date(c, R.id.itemview_selectdate, y, m, d);
		time(c, R.id.itemview_stardate, from, 0);
		time(c, R.id.itemview_enddate, to, 0);
		type(c, type);
		return c;
	}

	/**
	 * Picks the type by tapping its row and clicking the view at that index in the dialog's list,
	 * using the index as both position and id.
	 */
	static void type(LeaveCreate c, int type) {
		// A negative index leaves the type unset, so tests can reach the form's missing-content
		// check.
		if (type < 0) {
			return;
		}
		tap(c, R.id.itemview_type);
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		types.performItemClick(types.getAdapter().getView(type, null, types), type, type);
	}
}
