/*
 * Robolectric tests of clock-in. They cover a direct clock-in with a location fix, a refusal
 * without one, and the memo-page location sign-in. They also cover a photo sign-in whose uploaded
 * file is rewritten and carries GPS EXIF, clock-ins kept offline while the server is unreachable
 * and submitted later, a remark-only clockCheck, and storing offline records after a database
 * upgrade. Each test logs in through TestSupport, drives the screens by clicks, and then checks
 * the server's clock/checkdetail page rather than the UI alone. Because the server's data persists
 * between tests, record counts are compared against a value read before the step under test.
 */
package com.selsanor.common.attendance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.selsanor.common.AppTestRunner;
import com.selsanor.common.MyApplication;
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
import com.selsanor.common.db.DBHelper;
import com.selsanor.common.view.CustomListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** B1 clock-in (direct, photo, memo page, no fix) and B2 offline clock-in. */
@RunWith(AppTestRunner.class)
public class ClockSignTest {

	/**
	 * Clocking in with a fix must show the success toast, add an on-work record to today's detail
	 * page, and colour today's calendar cell by the statuses of that day's records.
	 */
	@Test
	public void clockInWithAFixIsRecordedAndMarksTheDay() throws Exception {
		TestSupport.login("13800000003", "111111");
		TestSupport.fix(false, 116.404, 39.915);
		ClockSign cs = TestSupport.open(ClockSign.class, null);
		cs.findViewById(R.id.btn_onwork_clock).performClick();
		TestSupport.waitToast("上班考勤成功!");

		Calendar now = Calendar.getInstance();
		// The date is formatted yyyy-MM-dd, the same form the detail page and the offline test use
		// for their queries.
		String detail = TestSupport.page("clock/checkdetail?date=" + new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()));
		assertTrue(detail.contains("上班考勤"));
		// the day is marked late/early when a record of it is so, by the status the server gave it
		int mark = detail.contains("迟到") || detail.contains("早退") ? 0xffffeeee : 0xfff1ffee;
		Recview rv = TestSupport.open(Recview.class, null);
		// Polled with waitFor so the check does not depend on when the calendar's cell gets its
		// background.
		TestSupport.waitFor(() -> TestSupport.bg(TestSupport.cell(rv, now)) == mark);
	}

	/**
	 * Without a fix, the location button shows the failure text and the off-work click is refused
	 * with a wait toast. Once a fix is set, the location sign-in goes through the memo page and
	 * the memo reaches today's records.
	 */
	@Test
	public void withoutAFixTheClockInIsRefusedAndTheMemoPageSigns() throws Exception {
		TestSupport.login("13800000003", "111111");
		ClockSign cs = TestSupport.open(ClockSign.class, null);
		Button loc = cs.findViewById(R.id.btn_loc);
		assertEquals("定位失败(167)", loc.getText().toString());
		// The request counter is read before the click; equality afterwards shows the refusal sent
		// nothing to the server.
		int before = TestSupport.server().requests;
		cs.findViewById(R.id.btn_offwork_clock).performClick();
		assertEquals("请等待获取位置...", ShadowToast.getTextOfLatestToast());
		assertEquals(before, TestSupport.server().requests);

		// with a fix, memosign 1 sends the location sign-in to the memo page
		TestSupport.fix(false, 116.404, 39.915);
		// The screen's action is run and pending work drained, with the fix now set, before the
		// sign-in button is clicked.
		TestSupport.action(cs);
		TestSupport.idle();
		cs.findViewById(R.id.btn_loc_sign).performClick();
		Intent memo = TestSupport.nextStarted(MyWebViewActivity.class);
		String api = memo.getStringExtra("extra_api");
		// The memo api carries the address and ends with the fix as longitude,latitude, here
		// 116.404,39.915, in the order passed to fix.
		assertTrue(api, api.startsWith("clock/memosign?addr=") && api.endsWith("&loc=116.404,39.915"));
		assertTrue(TestSupport.page(api).contains("name='memo'"));
		// The same api with a URL-encoded (UTF-8) memo completes the sign-in, and the memo then
		// shows on today's detail page.
		String done = TestSupport.page(api + "&memo=" + java.net.URLEncoder.encode("到店检查", "UTF-8"));
		assertTrue(done.contains("位置签到成功"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(TestSupport.page("clock/checkdetail?date=" + today).contains("到店检查"));
	}

	/**
	 * Photo sign-in: the chooser's first entry opens ClockSignPhotoAdd and the camera is started.
	 * The screen is then recreated before the photo returns. Submitting must upload a file that
	 * differs from the taken bytes, has a GPS latitude tag, and is served back byte for byte.
	 */
	@Test
	public void photoClockInUploadsTheWatermarkedPhoto() throws Exception {
		TestSupport.login("13800000001", "123456");
		TestSupport.fix(true, 116.404, 39.915);
		ClockSign cs = TestSupport.open(ClockSign.class, null);
		cs.findViewById(R.id.btn_loc_sign).performClick();
		TestSupport.choose(0);
		// The screen is built from the very intent the sign-in screen started, so it receives the
		// same extras.
		ActivityController<ClockSignPhotoAdd> screen = Robolectric.buildActivity(ClockSignPhotoAdd.class,
				TestSupport.nextStarted(ClockSignPhotoAdd.class)).setup();
		Intent cam = TestSupport.camera(screen.get());
		// recreated (turned) while the camera is open, the screen still takes that camera's photo
		ClockSignPhotoAdd add = screen.recreate().get();
		// After recreation, the top bar title's Typeface must be a different object from the
		// application's getTypeface().
		assertNotSame(((MyApplication) add.getApplication()).getTypeface(), add.getTopbar().getTitle().getTypeface());
		// The camera intent's output file is later read as the bytes that were sent.
		File file = TestSupport.output(cam);
		byte[] taken = TestSupport.takePhoto(add, cam);
		TestSupport.item(add, R.id.itemview_mark).getMiddleEditText().setText("门店照片");
		add.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitToast("位置签到成功");
		assertTrue(add.isFinishing());

		byte[] sent = Files.readAllBytes(file.toPath());
		// Bytes different from those taken show the file was rewritten before upload.
		assertFalse("watermarked", java.util.Arrays.equals(taken, sent));
		assertNotNull(new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String page = TestSupport.page("clock/checkdetail?date=" + today);
		// The record's image path is cut from the HTML right after the memo text, fetched relative
		// to the server base, and compared with the sent file.
		Matcher m = Pattern.compile("门店照片</p><img width='160' src='/([^']+)'").matcher(page);
		assertTrue(page, m.find());
		assertArrayEquals(sent, TestSupport.fetchBytes(TestSupport.server().base() + m.group(1)));
	}

	/**
	 * With the server unreachable, three on-work clicks each end in a dialog whose positive button
	 * stores the clock-in offline. One record is submitted from its detail page. A batch sent
	 * while the server is still unreachable leaves two pending, and a second batch sends them, all
	 * dated by the fix time.
	 */
	@Test
	public void withTheServerDownTheClockInIsKeptOfflineAndSubmittedLater() throws Exception {
		TestSupport.login("13800000003", "111111");
		// The fix is set two days back at 08:30, so submitted records land on that day's page and
		// show 08:30 at the end.
		Calendar fixTime = Calendar.getInstance();
		fixTime.add(Calendar.DAY_OF_MONTH, -2);
		fixTime.set(Calendar.HOUR_OF_DAY, 8);
		fixTime.set(Calendar.MINUTE, 30);
		TestSupport.fix(false, 116.404, 39.915).setTime(fixTime.getTimeInMillis());
		ClockSign cs = TestSupport.open(ClockSign.class, null);
		String real = DataProvider.SERVER_URL;
		// An address where the test expects no answer; each finally puts the real URL back so
		// later steps and tests reach the server.
		DataProvider.SERVER_URL = "http://127.0.0.1:9/";
		try {
			for (int i = 0; i < 3; i++) {
				// The dialog before the click is remembered so that the wait needs a new dialog,
				// not the one from the previous round.
				AlertDialog before = dialog();
				cs.findViewById(R.id.btn_onwork_clock).performClick();
				TestSupport.waitFor(() -> dialog() != before && dialog() != null);
				dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				TestSupport.waitToast("离线考勤成功");
			}
		} finally {
			DataProvider.SERVER_URL = real;
		}
		String day = "clock/checkdetail?date=" + new SimpleDateFormat("yyyy-MM-dd").format(fixTime.getTime());
		// The records already on that day, so that later counts are read as before + 1 and before
		// + 3.
		int before = count(TestSupport.page(day));

		OfflineClockSignList list = TestSupport.open(OfflineClockSignList.class, null);
		CustomListView lv = list.findViewById(R.id.listview);
		// The list view's adapter is a HeaderViewListAdapter, so the test unwraps it to reach the
		// OfflineClockSignAdapter.
		OfflineClockSignAdapter adapter = (OfflineClockSignAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		TestSupport.waitFor(() -> adapter.getCount() == 3);
		View row = adapter.getView(0, null, lv);
		assertEquals("离线考勤签到（上班考勤）", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
		assertEquals("待提交", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

		// one: the detail's submit
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		// The item click used position getHeaderViewsCount(), so the first stored record, not the
		// header, opened this detail.
		OfflineClockSignDetail detail = TestSupport.openStarted(OfflineClockSignDetail.class);
		detail.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(detail::isFinishing);
		// submitted sums each row's submit status, so a value of 1 means one row is now marked
		// submitted.
		TestSupport.waitFor(() -> submitted(adapter) == 1);
		assertEquals(before + 1, count(TestSupport.page(day)));

		// a batch without an answer from the server leaves them waiting; then the two left go
		DataProvider.SERVER_URL = "http://127.0.0.1:9/";
		try {
			TestSupport.action(list);
			// The loading dialog shown by the batch; once it closes, the failed attempt is over.
			Dialog loading = ShadowDialog.getLatestDialog();
			TestSupport.waitFor(() -> !loading.isShowing());
		} finally {
			DataProvider.SERVER_URL = real;
		}
		// Rows for u1003 still at status 0 in the local store: the two left are still pending
		// after the failed batch.
		assertEquals(2, new ClockSignDataManager(list).queryByUidAndStatus("u1003", 0).size());
		TestSupport.action(list);
		TestSupport.waitFor(() -> submitted(adapter) == 3);
		String page = TestSupport.page(day);
		assertEquals(before + 3, count(page));
		// The page shows 08:30 from the fix, so records submitted later keep the time they were
		// stored with.
		assertTrue(page.contains("上班考勤 08:30"));
	}

	/**
	 * clockCheck with type 9, no photo and only a remark must return a result without an outtime
	 * key, and the remark must appear on today's page.
	 */
	@Test
	public void aClockCheckWithARemarkAndNoPhotoIsSent() throws Exception {
		TestSupport.login("13800000001", "123456");
		HashMap<String, Object> result = DataProvider.clockCheck(TestSupport.app(), 9, "北京", "116.404,39.915", 0,
				System.currentTimeMillis(), null, "仅有备注");
		assertFalse(result.containsKey("outtime"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(TestSupport.page("clock/checkdetail?date=" + today).contains("仅有备注"));
	}

	@Test
	public void anUpgradedDatabaseStillStoresOfflineClockIns() throws Exception {
		// Clearing the static db field makes getInstance build a fresh helper; onUpgrade from 1 to
		// 2 is then run, and an insert must still be found by uid.
		ReflectionHelpers.setStaticField(DBHelper.class, "db", null);
		DBHelper helper = DBHelper.getInstance(TestSupport.app());
		helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 1, 2);
		ClockSignBean bean = new ClockSignBean();
		bean.setUid("u1001");
		ClockSignDataManager mgr = new ClockSignDataManager(TestSupport.app());
		mgr.insert(bean);
		assertEquals(1, mgr.queryByUid("u1001").size());
	}

	@Test
	public void offlineLocationSignInIsNamedSo() throws Exception {
		ClockSignBean bean = new ClockSignBean();
		bean.setClockType(9);
		bean.setRealTime(System.currentTimeMillis());
		OfflineClockSignDetail detail = TestSupport.open(OfflineClockSignDetail.class,
				new Intent().putExtra(OfflineClockSignDetail.EXTRA_CLOCKSIGN_BEAN, bean));
		assertEquals("离线考勤签到（位置签到）",
				TestSupport.item(detail, R.id.itemview_type).getMiddleTextView().getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_submit).getVisibility());
	}

	static int count(String page) {
		// Limit -1 keeps trailing empty parts, so the number of pieces minus one equals the number
		// of matches. For example, "a class='rec' b class='rec'" splits into 3 pieces, giving 2.
		return page.split("class='rec'", -1).length - 1;
	}

	/**
	 * Sums the rows' submit statuses, which the tests read as the number of submitted rows; this
	 * holds while each status is 0 or 1.
	 */
	static int submitted(OfflineClockSignAdapter adapter) {
		int n = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			n += adapter.getItem(i).getSubmitStatus();
		}
		return n;
	}

	static AlertDialog dialog() {
		// Robolectric's latest alert dialog, which is null before any has been shown, as the first
		// round of the offline loop allows.
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
