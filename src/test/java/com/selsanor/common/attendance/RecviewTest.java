/*
 * Robolectric tests of the attendance calendar. They check that a month spread over six week rows
 * has cells for its first and last days. A manager picks an employee in EmployeList and, with that
 * employee's uuid, reaches the statistics, day detail and shift pages. A staff login is refused
 * both the statistics and the employee list. row and name render a fresh adapter row to read its
 * views.
 */
package com.selsanor.common.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanor.common.AppTestRunner;
import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.activity.recview.EmployeList;
import com.selsanor.common.activity.recview.Recview;
import com.selsanor.common.activity.recview.RecviewDetail;
import com.selsanor.common.adapter.MyBaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** B3: the attendance calendar, the manager's employee pick and statistics, the day and shift pages. */
@RunWith(AppTestRunner.class)
public class RecviewTest {

	/**
	 * sixRowMonth yields a month whose calendar spans six week rows; its last day comes from
	 * getActualMaximum, for example 31 in a 31-day month, and must have a cell.
	 */
	@Test
	public void aMonthOfSixWeekRowsShowsItsLastDay() throws Exception {
		TestSupport.login("13800000001", "123456");
		Recview rv = TestSupport.open(Recview.class, null);
		Calendar month = TestSupport.sixRowMonth(rv);
		Calendar last = (Calendar) month.clone();
		last.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
		TestSupport.waitFor(() -> TestSupport.cell(rv, last) != null);
		// its first day is there too
		assertTrue(TestSupport.cell(rv, month) != null);
	}

	@Test
	public void managerPicksAnEmployeeAndOpensStatisticsDayAndShiftPages() throws Exception {
		TestSupport.login("13800000002", "654321");
		Recview rv = TestSupport.open(Recview.class, null);
		// Action 1 of the calendar opens the employee list, whose first load must show two rows.
		TestSupport.action(rv, 1);
		EmployeList el = TestSupport.openStarted(EmployeList.class);
		ListView lv = el.findViewById(R.id.listview);
		MyBaseAdapter groups = (MyBaseAdapter) lv.getAdapter();
		TestSupport.waitFor(() -> groups.getCount() == 2);
		// The first click on row 0 changes the list so that row 0 becomes the employee; the second
		// click picks him and starts Recview with his uuid and name.
		row(lv, 0).findViewById(R.id.relayout).performClick();
		TestSupport.waitFor(() -> name(lv, 0).equals("张三"));
		row(lv, 0).findViewById(R.id.relayout).performClick();
		Intent emp = TestSupport.nextStarted(Recview.class);
		assertEquals("u1001", emp.getStringExtra("uuid"));
		assertEquals("张三", emp.getStringExtra("name"));

		// the statistics page
		TestSupport.action(rv, 0);
		// The statistics page's api is asserted as the exact string, including the leading slash
		// and the trailing '?'.
		String stats = TestSupport.nextStarted(MyWebViewActivity.class).getStringExtra("extra_api");
		assertEquals("/clock/clockstatslist?", stats);
		assertTrue(TestSupport.page(stats).contains("张三"));

		// a day of the employee opens his detail page, whose action opens the shift page
		TestSupport.cell(TestSupport.open(Recview.class, emp), Calendar.getInstance()).performClick();
		RecviewDetail detail = TestSupport.openStarted(RecviewDetail.class);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String url = TestSupport.loaded(detail);
		assertTrue(url, url.startsWith(TestSupport.server().base() + "clock/checkdetail?date=" + today + "&uuid=u1001&"));
		assertTrue(TestSupport.fetch(url).contains("<h3>张三 " + today + "</h3>"));
		// The detail's action opens the shift page for the same uuid and date.
		TestSupport.action(detail);
		String sche = TestSupport.nextStarted(MyWebViewActivity.class).getStringExtra("extra_api");
		assertEquals("clock/checksche?uuid=u1001&date=" + today, sche);
		assertTrue(TestSupport.page(sche).contains("上班 09:00"));
	}

	@Test
	public void staffGetNoStatistics() throws Exception {
		TestSupport.login("13800000001", "123456");
		Recview rv = TestSupport.open(Recview.class, null);
		TestSupport.action(rv);
		assertEquals("普通用户没有权限", ShadowToast.getTextOfLatestToast());
		EmployeList el = TestSupport.open(EmployeList.class, null);
		assertEquals(0, ((ListView) el.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals("普通用户没有查看权限", ((TextView) el.findViewById(R.id.tv_subtitle)).getText().toString());
	}

	/**
	 * Renders row i with no recycled view, so each call reflects the adapter's current data.
	 */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	static String name(ListView lv, int i) {
		// Returns an empty string while row i does not exist yet, so waitFor can poll before the
		// rows load without an index error.
		return lv.getAdapter().getCount() <= i ? "" : ((TextView) row(lv, i).findViewById(R.id.tv_left)).getText().toString();
	}
}
