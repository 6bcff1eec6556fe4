/*
 * Covers trip reports in module 8 in one test. The staff member files a trip, first without its
 * start date to reach the form's own refusal, then in full. A second trip overlapping the first on
 * its last day is refused by the server. The manager approves the first from the approval list,
 * and the staff member logs in again to see it approved with its remark.
 */
package com.selsanor.common.approvals;

import static com.selsanor.common.TestSupport.*;
import static com.selsanor.common.approvals.Flow.*;
import static com.selsanor.common.approvals.LeaveTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selsanor.common.AppTestRunner;
import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.chuchai.ChuChaiApprovalList;
import com.selsanor.common.activity.chuchai.ChuChaiCreate;
import com.selsanor.common.activity.chuchai.ChuChaiDetail;
import com.selsanor.common.activity.chuchai.ChuChaiList;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class TripTest {

	@Test
	public void tripIsReportedListedAndApprovedOneWithoutItsStartDateOrOverlappingIsRefused() throws Exception {
		ChuChaiList list = module(STAFF, STAFF_PWD, 8, ChuChaiList.class);
		// action(list) opens the creation form; the first approval entry of the manager's menu is
		// index 1.
		action(list);
		ChuChaiCreate c = openStarted(ChuChaiCreate.class);
		item(c, R.id.itemview_purpose).getMiddleEditText().setText("上海");
		date(c, R.id.itemview_enddate, 2031, 8, 3);
		// With only the end date chosen, the form reports missing content and sends nothing.
		assertEquals("请填写完整内容", toast(c, R.id.btn_submit));
		date(c, R.id.itemview_stardate, 2031, 8, 1);
		item(c, R.id.itemview_mark).getMiddleEditText().setText("拜访客户");
		assertEquals("出差报备成功，请留意管理员批复。", done(c, R.id.btn_submit));
		// the list reloads on the form's broadcast
		assertTrue(row(list(list), "2031-08-01至2031-08-03").contains("待审核"));

		action(list);
		c = openStarted(ChuChaiCreate.class);
		item(c, R.id.itemview_purpose).getMiddleEditText().setText("杭州");
		date(c, R.id.itemview_stardate, 2031, 8, 3);
		date(c, R.id.itemview_enddate, 2031, 8, 5);
		// The third to fifth of August shares the third with the trip already filed, so the server
		// refuses it.
		assertEquals("相同时段已存在出差报备，请勿重复报备", toast(c, R.id.btn_submit));
		assertFalse(c.isFinishing());

		ChuChaiList m = module(MANAGER, MANAGER_PWD, 8, ChuChaiList.class);
		action(m, 1);
		ChuChaiApprovalList a = openStarted(ChuChaiApprovalList.class);
		open(list(a), "2031-08-01至2031-08-03");
		ChuChaiDetail d = openStarted(ChuChaiDetail.class);
		// Waits until the detail has loaded, shown by the destination row.
		TestSupport.waitFor(() -> "上海".equals(item(d, R.id.itemview_purpose).getMiddleText()));
		assertEquals("同意出差报备成功", done(d, R.id.btn_agree));

		list = module(STAFF, STAFF_PWD, 8, ChuChaiList.class);
		assertTrue(row(list(list), "2031-08-01至2031-08-03").contains("已批准"));
		// The start date alone is enough to find the single matching row.
		open(list(list), "2031-08-01");
		ChuChaiDetail mine = openStarted(ChuChaiDetail.class);
		TestSupport.waitFor(() -> "上海".equals(item(mine, R.id.itemview_purpose).getMiddleText()));
		assertEquals("已批准", left(mine, R.id.itemview_status));
		assertEquals("拜访客户", left(mine, R.id.itemview_mark));
	}
}
