package com.selsanor.common.attendance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.selsanor.common.AppTestRunner;
import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.activity.clocksign.ClockSign;
import com.selsanor.common.activity.clocksign.ClockSignPhotoAdd;
import com.selsanor.common.activity.offline.OfflineClockSignDetail;
import com.selsanor.common.activity.offline.OfflineClockSignList;
import com.selsanor.common.activity.recview.Recview;
import com.selsanor.common.adapter.OfflineClockSignAdapter;
import com.selsanor.common.bean.ClockSignBean;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.db.ClockSignDataManager;
import com.selsanor.common.view.CustomListView;
import com.selsanor.common.view.DateWidgetDayCell;
import com.selsanor.common.view.ItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** B1 clock-in (direct, photo, memo page, no fix) and B2 offline clock-in. */
@RunWith(AppTestRunner.class)
public class ClockSignTest {

	@Before
	public void setUp() throws Exception {
		Att.fresh();
	}

	@Test
	public void clockInWithAFixIsRecordedAndMarksTheDay() throws Exception {
		TestSupport.login("13800000003", "111111");
		Att.fix(false, System.currentTimeMillis());
		ClockSign cs = Att.open(ClockSign.class, null);
		cs.findViewById(R.id.btn_onwork_clock).performClick();
		Att.waitToast("上班考勤成功!");

		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(Att.page("clock/checkdetail?date=" + today).contains("上班考勤"));
		int mark = new SimpleDateFormat("HH:mm").format(new Date()).compareTo("09:00") > 0 ? 0xffffeeee : 0xfff1ffee;
		Recview rv = Att.open(Recview.class, null);
		TestSupport.waitFor(() -> bg(cell(rv.findViewById(R.id.layout_main_recview), Calendar.getInstance())) == mark);
	}

	@Test
	public void withoutAFixTheClockInIsRefusedAndTheMemoPageSigns() throws Exception {
		TestSupport.login("13800000003", "111111");
		ClockSign cs = Att.open(ClockSign.class, null);
		Button loc = cs.findViewById(R.id.btn_loc);
		assertEquals("定位失败(167)", loc.getText().toString());
		int before = TestSupport.server().requests;
		cs.findViewById(R.id.btn_offwork_clock).performClick();
		assertEquals("请等待获取位置...", ShadowToast.getTextOfLatestToast());
		assertEquals(before, TestSupport.server().requests);

		// with a fix, memosign 1 sends the location sign-in to the memo page
		Att.fix(false, System.currentTimeMillis());
		cs.getTopbar().findViewById(R.id.tvAction).performClick();
		Att.idle();
		cs.findViewById(R.id.btn_loc_sign).performClick();
		Intent memo = TestSupport.nextStarted(MyWebViewActivity.class);
		String api = memo.getStringExtra("extra_api");
		assertTrue(api, api.startsWith("clock/memosign?addr=") && api.endsWith("&loc=116.404,39.915"));
		assertTrue(Att.page(api).contains("name='memo'"));
		String done = Att.page(api + "&memo=" + java.net.URLEncoder.encode("到店检查", "UTF-8"));
		assertTrue(done.contains("位置签到成功"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(Att.page("clock/checkdetail?date=" + today).contains("到店检查"));
	}

	@Test
	public void photoClockInUploadsTheWatermarkedPhoto() throws Exception {
		TestSupport.login("13800000001", "123456");
		Att.fix(true, System.currentTimeMillis());
		ClockSign cs = Att.open(ClockSign.class, null);
		cs.findViewById(R.id.btn_loc_sign).performClick();
		shadowOf(Att.dialog()).clickOnItem(0);
		ClockSignPhotoAdd add = Att.open(ClockSignPhotoAdd.class, TestSupport.nextStarted(ClockSignPhotoAdd.class));
		Intent cam = Att.camera(add);
		File file = Att.output(cam);
		byte[] taken = Att.takePhoto(add, cam);
		((ItemView) add.findViewById(R.id.itemview_mark)).getMiddleEditText().setText("门店照片");
		add.findViewById(R.id.btn_submit).performClick();
		Att.waitToast("位置签到成功");
		assertTrue(add.isFinishing());

		byte[] sent = Files.readAllBytes(file.toPath());
		assertFalse("watermarked", java.util.Arrays.equals(taken, sent));
		assertNotNull(new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String page = Att.page("clock/checkdetail?date=" + today);
		Matcher m = Pattern.compile("门店照片</p><img width='160' src='/([^']+)'").matcher(page);
		assertTrue(page, m.find());
		assertArrayEquals(sent, Att.fetchBytes(Att.server() + m.group(1)));
	}

	@Test
	public void withTheServerDownTheClockInIsKeptOfflineAndSubmittedLater() throws Exception {
		TestSupport.login("13800000003", "111111");
		Calendar fixTime = Calendar.getInstance();
		fixTime.add(Calendar.DAY_OF_MONTH, -2);
		fixTime.set(Calendar.HOUR_OF_DAY, 8);
		fixTime.set(Calendar.MINUTE, 30);
		Att.fix(false, fixTime.getTimeInMillis());
		ClockSign cs = Att.open(ClockSign.class, null);
		String real = DataProvider.SERVER_URL;
		DataProvider.SERVER_URL = "http://127.0.0.1:9/";
		try {
			for (int i = 0; i < 3; i++) {
				AlertDialog before = Att.dialog();
				cs.findViewById(R.id.btn_onwork_clock).performClick();
				TestSupport.waitFor(() -> Att.dialog() != before && Att.dialog() != null);
				Att.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				Att.waitToast("离线考勤成功");
			}
		} finally {
			DataProvider.SERVER_URL = real;
		}
		String day = "clock/checkdetail?date=" + new SimpleDateFormat("yyyy-MM-dd").format(fixTime.getTime());
		int before = count(Att.page(day));

		OfflineClockSignList list = Att.open(OfflineClockSignList.class, null);
		CustomListView lv = list.findViewById(R.id.listview);
		OfflineClockSignAdapter adapter = (OfflineClockSignAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		TestSupport.waitFor(() -> adapter.getCount() == 3);
		View row = adapter.getView(0, null, lv);
		assertEquals("离线考勤签到（上班考勤）", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
		assertEquals("待提交", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

		// one: the detail's submit
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		OfflineClockSignDetail detail = Att.open(OfflineClockSignDetail.class, TestSupport.nextStarted(OfflineClockSignDetail.class));
		detail.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(detail::isFinishing);
		TestSupport.waitFor(() -> submitted(adapter) == 1);
		assertEquals(before + 1, count(Att.page(day)));

		// a batch without an answer from the server leaves them waiting; then the two left go
		DataProvider.SERVER_URL = "http://127.0.0.1:9/";
		try {
			list.getTopbar().findViewById(R.id.tvAction).performClick();
			Dialog loading = ShadowDialog.getLatestDialog();
			TestSupport.waitFor(() -> !loading.isShowing());
		} finally {
			DataProvider.SERVER_URL = real;
		}
		assertEquals(2, new ClockSignDataManager(list).queryByUidAndStatus("u1003", 0).size());
		list.getTopbar().findViewById(R.id.tvAction).performClick();
		TestSupport.waitFor(() -> submitted(adapter) == 3);
		String page = Att.page(day);
		assertEquals(before + 3, count(page));
		assertTrue(page.contains("上班考勤 08:30"));
	}

	@Test
	public void offlineLocationSignInIsNamedSo() throws Exception {
		ClockSignBean bean = new ClockSignBean();
		bean.setClockType(9);
		bean.setRealTime(System.currentTimeMillis());
		OfflineClockSignDetail detail = Att.open(OfflineClockSignDetail.class,
				new Intent().putExtra(OfflineClockSignDetail.EXTRA_CLOCKSIGN_BEAN, bean));
		assertEquals("离线考勤签到（位置签到）",
				((ItemView) detail.findViewById(R.id.itemview_type)).getMiddleTextView().getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_submit).getVisibility());
	}

	static int count(String page) {
		return page.split("class='rec'", -1).length - 1;
	}

	static int submitted(OfflineClockSignAdapter adapter) {
		int n = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			n += adapter.getItem(i).getSubmitStatus();
		}
		return n;
	}

	/** The calendar cell of the day, walking the month grid. */
	static DateWidgetDayCell cell(View v, Calendar day) {
		if (v instanceof DateWidgetDayCell) {
			Calendar d = ((DateWidgetDayCell) v).getDate();
			return d.get(Calendar.YEAR) == day.get(Calendar.YEAR) && d.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
					? (DateWidgetDayCell) v : null;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				DateWidgetDayCell c = cell(((android.view.ViewGroup) v).getChildAt(i), day);
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	static int bg(DateWidgetDayCell c) {
		try {
			Field f = DateWidgetDayCell.class.getDeclaredField("bgColor");
			f.setAccessible(true);
			return f.getInt(c);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
