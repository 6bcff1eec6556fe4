/*
 * Robolectric tests drive the visit screens end to end against the test server reached through
 * TestSupport. The first test takes one visit through creation near a location fix, start, photo
 * capture and upload, finish, and the history and statistics tabs. The other tests cover a manager
 * handing a visit to an employee who transfers it, list paging with start and finish checks, and
 * create-screen validation. Calls must come in order: login before any screen opens, openStarted
 * only after a tap or action that launched an activity, and waitFor or waitToast after each step
 * that goes to the server.
 */
package com.selsanor.common.visits;

import static com.selsanor.common.TestSupport.action;
import static com.selsanor.common.TestSupport.camera;
import static com.selsanor.common.TestSupport.choose;
import static com.selsanor.common.TestSupport.fetch;
import static com.selsanor.common.TestSupport.fix;
import static com.selsanor.common.TestSupport.item;
import static com.selsanor.common.TestSupport.loaded;
import static com.selsanor.common.TestSupport.login;
import static com.selsanor.common.TestSupport.open;
import static com.selsanor.common.TestSupport.openModule;
import static com.selsanor.common.TestSupport.openStarted;
import static com.selsanor.common.TestSupport.position;
import static com.selsanor.common.TestSupport.server;
import static com.selsanor.common.TestSupport.takePhoto;
import static com.selsanor.common.TestSupport.tap;
import static com.selsanor.common.TestSupport.tapRow;
import static com.selsanor.common.TestSupport.waitFor;
import static com.selsanor.common.TestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.selsanor.common.CommonValue;
import com.selsanor.common.R;
import com.selsanor.common.AppTestRunner;
import com.selsanor.common.activity.visit.VisitBrief;
import com.selsanor.common.activity.visit.VisitCreate;
import com.selsanor.common.activity.visit.VisitDetail;
import com.selsanor.common.activity.visit.VisitList;
import com.selsanor.common.activity.visit.VisitPhotoAdd;
import com.selsanor.common.activity.visit.VisitPhotoList;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.ImageUtil;
import com.selsanor.common.view.TopBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@RunWith(AppTestRunner.class)
public class VisitTest {

	/** D1-D5: create for an object near the fix, list, start, photo, finish, history. */
	@Test
	public void visitIsCreatedStartedPhotographedFinishedAndListedAsHistory() throws Exception {
		// This account is also the employee that the manager's visit is assigned to in the
		// transfer test.
		login("13800000001", "123456");
		// Longitude comes first and latitude second: the photo's EXIF later reports 39.9151 as its
		// latitude.
		fix(true, 116.4041, 39.9151);
		VisitList list = openModule(6, VisitList.class);
		action(list);
		VisitCreate create = openStarted(VisitCreate.class);
		// Objects are offered by distance from the fix, so the object chooser must not open until
		// the address row shows the located result.
		waitFor(() -> item(create, R.id.itemview_addr).getMiddleText().startsWith("GPS定位结果"));
		// an object of the same category far from the fix is not offered
		java.util.Map<String, Object> far = ObjectTest.add("objects", "obid", server().newId(), "obname", "远方超市", "catid", 1,
				"loc", "121.47,31.23", "addr", "上海");
		// The far object exists on the server only while the chooser builds its lists, and it is
		// removed straight after, so it cannot leak into other tests.
		tap(create, R.id.itemview_object);
		choose(0); // 超市
		choose(0); // 华联超市
		ObjectTest.remove("objects", far);
		// The latest dialog is the second-level list of objects in the category, which must leave
		// out the distant object of the same category.
		assertFalse(java.util.Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("远方超市"));
		// The nanoTime suffix makes the content unique, so looking up rows by text finds only this
		// visit, even when the server keeps data from earlier runs.
		String content = "陈列检查" + System.nanoTime();
		item(create, R.id.itemview_content).getMiddleEditText().setText(content);
		create.findViewById(R.id.btn_submit).performClick();
		waitToast("创建业务拜访成功!");
		// This is the list screen opened earlier; the new visit must appear there after creation
		// without the list being reopened.
		ListView lv = list.findViewById(R.id.listview);
		tapRow(lv, content);
		assertTrue(lv.getItemAtPosition(position(lv, content)).toString().contains("华联超市"));

		VisitDetail detail = openStarted(VisitDetail.class);
		// The top bar's action reads as the start label once the detail has loaded the visit's
		// status, so it is waited for before any assertion.
		waitFor(() -> "开始".equals(topbarAction(detail)));
		assertEquals("华联超市", item(detail, R.id.itemview_name).getMiddleText());
		action(detail);
		waitToast("拜访任务开始,计时已开始");
		detail.findViewById(R.id.btn_finish).performClick();
		// Once the visit has started, finishing is refused until at least one photo has been
		// taken.
		waitToast("无法完成,需要先采集照片");

		((RadioButton) detail.findViewById(R.id.radio_photo)).setChecked(true);
		// Checking the photo tab closes the detail screen and opens the photo list in its place.
		assertTrue(detail.isFinishing());
		VisitPhotoList photos = openStarted(VisitPhotoList.class);
		action(photos);
		choose(0); // 使用相机
		VisitPhotoAdd add = openStarted(VisitPhotoAdd.class);
		takePhoto(add, camera(add));
		// The uuid extra names the visit's photo folder under the visit image root, and it is also
		// the key for the server's photo query.
		String uuid = add.getIntent().getStringExtra("uuid");
		File[] taken = new File(CommonValue.IMAGE_ROOTPATH_VISIT + uuid).listFiles();
		// The stamped photo replaced the camera's file (quality 30) and carries the fix in EXIF.
		float[] latLng = new float[2];
		// taken[0] relies on the folder holding the single stamped photo, and getLatLong fills the
		// array as latitude then longitude.
		assertTrue(new android.media.ExifInterface(taken[0].getPath()).getLatLong(latLng));
		assertEquals(39.9151, latLng[0], 1e-4);
		add.findViewById(R.id.btn_submit).performClick();
		waitToast("提交照片成功!");
		List<HashMap<String, Object>> uploaded = DataProvider.patrolPhoto(add, uuid);
		assertEquals(1, uploaded.size());
		int id = (Integer) uploaded.get(0).get("id");
		// After upload, the photo is kept at the local path that ImageUtil derives from the visit
		// uuid and the server's photo id.
		assertTrue(new File(ImageUtil.getIntance(add).getLocalPath(1, uuid, id)).exists());
		// Rebuilding the photo list from its own intent makes it query the server again, so the
		// grid shows the uploaded photo.
		photos = org.robolectric.Robolectric.buildActivity(VisitPhotoList.class, photos.getIntent()).setup().get();
		GridView grid = photos.findViewById(R.id.photo_gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		// the grid's cell loads the server's thumbnail and caches it by photo id
		ImageView cell = grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageview);
		waitFor(() -> cell.getDrawable() != null);
		// The cell's thumbnail is cached at a path built only from the photo id, and the server
		// sends it 120 pixels wide.
		Bitmap thumb = BitmapFactory.decodeFile(ImageUtil.getIntance(add).getLocalPath(10, "", id));
		assertEquals(120, thumb.getWidth());

		((RadioButton) photos.findViewById(R.id.radio_brief)).setChecked(true);
		VisitBrief brief = openStarted(VisitBrief.class);
		// The brief screen loads the server's brief page in mode 1 for this visit's uuid, and that
		// page names the chosen object.
		assertTrue(loaded(brief).contains("brief/content?mode=1&uuid=" + uuid));
		assertTrue(fetch(loaded(brief)).contains("拜访对象：华联超市"));
		((RadioButton) brief.findViewById(R.id.radio_detail)).setChecked(true);
		VisitDetail again = openStarted(VisitDetail.class);
		// Finish is attempted only after the reopened detail shows the visit as started, which is
		// the row holding the start time becoming visible.
		waitFor(() -> !"开始".equals(topbarAction(again)) && item(again, R.id.itemview_start_time).getVisibility() == android.view.View.VISIBLE);
		again.findViewById(R.id.btn_finish).performClick();
		waitToast("成功完成任务");

		((RadioButton) list.findViewById(R.id.radio_history)).setChecked(true);
		waitFor(() -> position(lv, content) >= 0);
		// Once finished, the visit is no longer returned by the server list query with these
		// arguments, although the history tab shows it.
		assertEquals(-1, DataProvider.patrolList(list, 1, 1).toString().indexOf(content));
		((RadioButton) list.findViewById(R.id.radio_tj)).setChecked(true);
		// The statistics tab loads a server page, which is fetched directly to check that it
		// contains the completed-count label.
		String charts = fetch(loaded(list));
		assertTrue(charts.contains("已完成："));
	}

	/** A manager creates a visit for an employee, who hands it on to a colleague. */
	@Test
	public void managerCreatesForAnEmployeeWhoTransfersIt() throws Exception {
		// The manager account can pick any employee, unlike the staff account in the last test.
		login("13800000002", "654321");
		fix(true, 116.41, 39.92);
		VisitList list = openModule(6, VisitList.class);
		action(list);
		VisitCreate create = openStarted(VisitCreate.class);
		// The employee chooser asks for a department first and then a person in it; the object
		// chooser works the same way, with category then object.
		tap(create, R.id.itemview_employees);
		choose(0); // 销售一部
		choose(0); // 张三
		tap(create, R.id.itemview_object);
		choose(1); // 便利店
		choose(0); // 好邻居便利店
		String content = "补货" + System.nanoTime();
		item(create, R.id.itemview_content).getMiddleEditText().setText(content);
		create.findViewById(R.id.btn_submit).performClick();
		waitToast("创建业务拜访成功!");
		// A visit created for an employee does not appear in the manager's own list.
		assertFalse(DataProvider.patrolList(list, 1, 1).toString().contains(content));

		login("13800000001", "123456");
		list = openModule(6, VisitList.class);
		tapRow(list.findViewById(R.id.listview), content);
		VisitDetail detail = openStarted(VisitDetail.class);
		waitFor(() -> "开始".equals(topbarAction(detail)));
		// handed to himself, it is not transferred (default 0) and the screen stays
		detail.findViewById(R.id.btn_yijiao).performClick();
		choose(0); // 销售一部
		choose(0); // 张三
		waitToast("移交任务失败");
		assertFalse(detail.isFinishing());
		detail.findViewById(R.id.btn_yijiao).performClick();
		choose(1); // 销售二部
		choose(0); // 王五
		waitToast("成功移交任务");
		// After the transfer the visit leaves the first employee's list, and logging in as the
		// colleague shows it in theirs.
		assertFalse(DataProvider.patrolList(detail, 1, 1).toString().contains(content));
		login("13800000003", "111111");
		assertTrue(DataProvider.patrolList(detail, 1, 1).toString().contains(content));
	}

	/** Lists come in pages of ten, newest first; ending needs a start, and a second start is refused. */
	@Test
	public void listsArePagedAndStartAndEndFollowTheStatus() throws Exception {
		login("13800000002", "654321");
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		String tag = "分页" + System.nanoTime() + "-";
		// Eleven visits are one more than a page of ten, so the oldest one falls onto the second
		// page.
		for (int i = 0; i < 11; i++) {
			DataProvider.patrolAdd(app, 501, tag + i, 0, 1, "", "");
		}
		ListView lv = open(VisitList.class, null).findViewById(R.id.listview);
		// Newest first: the last visit added must sit in the first row after the header views.
		waitFor(() -> position(lv, tag + 10) == lv.getHeaderViewsCount());
		assertEquals(1, lv.getFooterViewsCount());
		// Row count less headers and the single load-more footer leaves exactly ten data rows.
		assertEquals(10, lv.getCount() - lv.getHeaderViewsCount() - 1);
		assertEquals(-1, position(lv, tag + 0));
		// Tapping the load-more footer fetches the next page, which holds the oldest visit.
		lv.findViewById(R.id.layout_loadmore).performClick();
		tapRow(lv, tag + 0);
		VisitDetail detail = openStarted(VisitDetail.class);
		waitFor(() -> "开始".equals(topbarAction(detail)));
		detail.findViewById(R.id.btn_finish).performClick();
		// Finishing is refused while the visit has not been started.
		waitToast("任务还未开始,请检查任务状态");
		// the screen keeps its start action after a start: a second tap is refused
		action(detail);
		waitToast("拜访任务开始,计时已开始");
		action(detail);
		waitToast("重复提交");
		detail.findViewById(R.id.btn_finish).performClick();
		waitToast("无法完成,需要先采集照片");
	}

	/** The object row must be chosen before a visit is created; a staff member can't pick an employee. */
	@Test
	public void createNeedsAnObjectAndStaffKeepThemselves() throws Exception {
		login("13800000001", "123456");
		// The create screen is built directly, without the list, and no location fix is set.
		VisitCreate create = org.robolectric.Robolectric.setupActivity(VisitCreate.class);
		// The request count is taken here so the test can show that the failed submit and the
		// employee-row tap never reached the server.
		int before = com.selsanor.common.TestSupport.server().requests;
		create.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择拜访对象", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// For a staff login, tapping the employee row opens no chooser and the row keeps the
		// logged-in user's name.
		tap(create, R.id.itemview_employees);
		assertEquals("张三", item(create, R.id.itemview_employees).getMiddleText());
		assertEquals(before, com.selsanor.common.TestSupport.server().requests);
	}

	/**
	 * Returns the text of the top-bar action button, which the tests poll to tell when a detail
	 * screen has loaded its status.
	 */
	static String topbarAction(android.app.Activity a) {
		return ((TopBarView) a.findViewById(R.id.topbar)).getActionBtn().getText().toString();
	}
}
