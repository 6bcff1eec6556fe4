/*
 * Files attendance appeals as a user, judges them as a manager and shows the results to the user,
 * switching logins between the parts. Two manual clock records at 9:40 and 17:10 today get appeals
 * through the day page's JavaScript bridge, each with a camera photo and a reason. The manager's
 * list is padded with nine extra rows for the load check, then trimmed back before the two real
 * appeals are judged. HostGeocoder is installed as a shadow, so the address stored with each
 * appeal is the one the test sets.
 */
package com.selsanor.common.attendance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanor.common.AppTestRunner;
import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.argumgr.ArguApproval;
import com.selsanor.common.activity.argumgr.ArguApprovalDetail;
import com.selsanor.common.activity.argumgr.Argumgr;
import com.selsanor.common.activity.photo.PhotoDisplay;
import com.selsanor.common.activity.recview.RecviewDetail;
import com.selsanor.common.activity.recview.RecviewPhotoAdd;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.home.Home;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.SXBWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** B4 to B6: appeals with a photo from the day page, the manager's judgement, the user's appeal list. */
@RunWith(AppTestRunner.class)
@Config(shadows = AppealTest.HostGeocoder.class)
public class AppealTest {

	/** The host's geocoder: the address that it gives for any fix. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Empty until a test sets it, so without it a location fix yields no address.
		 */
		static List<Address> answer = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return answer;
		}
	}

	@Test
	public void appealsReachTheManagerWhoseJudgementsTheUserSees() throws Exception {
		TestSupport.login("13800000001", "123456");
		// These two records are later reported as 迟到 and 早退.
		Calendar late = today(9, 40), early = today(17, 10);
		DataProvider.clockCheck(RuntimeEnvironment.getApplication(), 1, "东长安街", "116.4,39.9", 1, late.getTimeInMillis(), null, null);
		DataProvider.clockCheck(RuntimeEnvironment.getApplication(), 2, "东长安街", "116.4,39.9", 1, early.getTimeInMillis(), null, null);
		// a network fix, whose address is the host geocoder's
		Address addr = new Address(Locale.CHINA);
		addr.setAddressLine(0, "北京市东城区东长安街1号");
		// Set before the fix so the address stored with each appeal matches the one checked on the
		// manager's detail.
		HostGeocoder.answer = Collections.singletonList(addr);
		TestSupport.fix(false, 116.404, 39.915);

		// the day page offers the appeal of both records; each is filed with a photo
		RecviewDetail day = TestSupport.open(RecviewDetail.class, new Intent().putExtra("calSelected", late)
				.putExtra("uuid", "u1001").putExtra("name", "张三"));
		String page = TestSupport.fetch(TestSupport.loaded(day));
		SXBWebView.JsObj js = TestSupport.bridge(day);
		List<byte[]> photos = new ArrayList<byte[]>();
		for (Calendar at : new Calendar[] { late, early }) {
			// Finds the page's complain(id,digit,time) call for this record. For example,
			// "complain(12,1,<millis>)" passes 12, 1 and the same millis on to the bridge.
			Matcher m = Pattern.compile("complain\\((\\d+),(\\d),(" + at.getTimeInMillis() + ")\\)").matcher(page);
			assertTrue(page, m.find());
			js.complain(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), at.getTimeInMillis());
			// Runs the pending work so the started photo screen can be picked up.
			TestSupport.idle();
			RecviewPhotoAdd add = TestSupport.openStarted(RecviewPhotoAdd.class);
			Intent cam = TestSupport.camera(add);
			TestSupport.takePhoto(add, cam);
			ItemView reason = add.findViewById(R.id.itemview_content);
			add.findViewById(R.id.btn_submit).performClick();
			// Submitting without a reason is refused first.
			assertEquals("请输入申诉理由", ShadowToast.getTextOfLatestToast());
			// The hour makes the reasons differ, "路上堵车9" and "路上堵车17", which the manager's detail
			// checks.
			reason.getMiddleEditText().setText("路上堵车" + at.get(Calendar.HOUR_OF_DAY));
			add.findViewById(R.id.btn_submit).performClick();
			TestSupport.waitToast("提交申诉成功!");
			// The captured bytes are kept so the photo the server later returns can be compared
			// with them.
			photos.add(Files.readAllBytes(TestSupport.output(cam).toPath()));
		}
		assertTrue(TestSupport.fetch(TestSupport.loaded(day)).contains("申诉：待审核"));
		Argumgr mine = TestSupport.open(Argumgr.class, null);
		TestSupport.action(mine);
		// A plain user's approval action only shows this refusal.
		assertEquals("普通用户没有审批权限", ShadowToast.getTextOfLatestToast());

		// the manager rejects the first and agrees to the second; the emptied list shows nothing
		TestSupport.login("13800000002", "654321");
		Argumgr mgr = TestSupport.open(Argumgr.class, null);
		TestSupport.action(mgr);
		// eleven waiting appeals are listed at once, as the list has no load-more
		List<Map<String, Object>> store = TestSupport.table("complaints"), more = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 9; i++) {
			more.add(Home.row(store.get(store.size() - 1).toString()));
			more.get(i).put("id", -1 - i);
		}
		store.addAll(more);
		ArguApproval list = TestSupport.openStarted(ArguApproval.class);
		ListView lv = list.findViewById(R.id.listview);
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11);
		// The padding is removed once the list has shown eleven, so only the two real appeals are
		// left to judge.
		store.removeAll(more);
		for (int i = 0; i < 2; i++) {
			// Position 0 each time: after the first is judged and removed, the second moves to the
			// top.
			lv.performItemClick(null, 0, 0);
			Intent started = TestSupport.startedForResult(list, ArguApprovalDetail.class.getName());
			// The intent started for a result is opened directly so the detail can be driven.
			ArguApprovalDetail detail = TestSupport.open(ArguApprovalDetail.class, started);
			TestSupport.waitFor(() -> detail.findViewById(R.id.itemview_reason).getVisibility() == View.VISIBLE);
			assertEquals(i == 0 ? "路上堵车9" : "路上堵车17", middle(detail, R.id.itemview_reason));
			assertTrue(middle(detail, R.id.itemview_object).endsWith(i == 0 ? "上班考勤(手动)" : "下班考勤(手动)"));
			assertEquals("北京市东城区东长安街1号", middle(detail, R.id.itemview_loc));
			TestSupport.tap(detail, R.id.itemview_photo);
			// The photo screen is given a remote path, whose bytes must equal the photo taken for
			// this appeal.
			String photo = TestSupport.nextStarted(PhotoDisplay.class).getStringExtra("extra_remote_path");
			assertArrayEquals(photos.get(i), TestSupport.fetchBytes(photo));
			detail.findViewById(i == 0 ? R.id.btn_reject : R.id.btn_agree).performClick();
			TestSupport.waitToast(i == 0 ? "驳回申诉成功" : "同意申诉成功");
			assertTrue(detail.isFinishing());
			// Returning RESULT_OK makes the list reload; it holds 1 row after the first judgement
			// and 0 after the second.
			shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
			// Copied into an effectively final local so the lambda can capture it.
			int left = 1 - i;
			TestSupport.waitFor(() -> lv.getAdapter().getCount() == left);
		}

		// the user's appeals show both judgements
		TestSupport.login("13800000001", "123456");
		Argumgr again = TestSupport.open(Argumgr.class, null);
		ListView results = again.findViewById(R.id.listview);
		TestSupport.waitFor(() -> results.getAdapter() != null);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			View row = results.getAdapter().getView(i, null, results);
			// Status and result joined, so a row reads for example "迟到被驳回".
			shown.add(middle(row, R.id.itemview_status) + middle(row, R.id.itemview_result));
		}
		assertTrue(shown.toString(), shown.contains("迟到被驳回") && shown.contains("早退申诉成功"));
		assertEquals("张三最近的申诉记录", ((TextView) again.findViewById(R.id.tv_subtitle)).getText().toString());
	}

	/**
	 * Keeps today's date, sets the hour and minute, and zeroes seconds and milliseconds, so the
	 * millis match the value in the page's complain() call.
	 */
	static Calendar today(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	static String middle(Activity a, int id) {
		return middle(a.getWindow().getDecorView(), id);
	}

	/**
	 * Reads the middle text of the ItemView with that id inside the given view.
	 */
	static String middle(View v, int id) {
		return ((ItemView) v.findViewById(id)).getMiddleTextView().getText().toString();
	}
}
