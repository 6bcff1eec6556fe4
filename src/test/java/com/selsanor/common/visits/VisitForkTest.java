/*
 * Exercises the visit module opened as module 16: creating a visit through the web object picker,
 * handing it over, the brief form, and the stock-take and order web tabs. It also covers the
 * charts tab's date bridge called from another thread, retrying a load-more after a failed
 * request, and re-uploading a kept photo from the album. Screens are built with Robolectric from
 * Intents, and web pages are checked by fetching their loaded URLs and posting forms with submit.
 * The stub server's request counter shows photos are held back until a location fix exists.
 */
package com.selsanor.common.visits;

import static com.selsanor.common.TestSupport.action;
import static com.selsanor.common.TestSupport.camera;
import static com.selsanor.common.TestSupport.choose;
import static com.selsanor.common.TestSupport.fetch;
import static com.selsanor.common.TestSupport.fix;
import static com.selsanor.common.TestSupport.item;
import static com.selsanor.common.TestSupport.js;
import static com.selsanor.common.TestSupport.loaded;
import static com.selsanor.common.TestSupport.login;
import static com.selsanor.common.TestSupport.nextStarted;
import static com.selsanor.common.TestSupport.open;
import static com.selsanor.common.TestSupport.openModule;
import static com.selsanor.common.TestSupport.openStarted;
import static com.selsanor.common.TestSupport.position;
import static com.selsanor.common.TestSupport.server;
import static com.selsanor.common.TestSupport.submit;
import static com.selsanor.common.TestSupport.takePhoto;
import static com.selsanor.common.TestSupport.tap;
import static com.selsanor.common.TestSupport.tapRow;
import static com.selsanor.common.TestSupport.waitFor;
import static com.selsanor.common.TestSupport.waitToast;
import static com.selsanor.common.TestSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selsanor.common.AppTestRunner;
import com.selsanor.common.CommonValue;
import com.selsanor.common.R;
import com.selsanor.common.activity.photo.PhotoDisplay;
import com.selsanor.common.activity.photo.PhotoList;
import com.selsanor.common.activity.visit.VisitPhotoAdd;
import com.selsanor.common.activity.visitfork.VisitForkBrief;
import com.selsanor.common.activity.visitfork.VisitForkCreate;
import com.selsanor.common.activity.visitfork.VisitForkDetail;
import com.selsanor.common.activity.visitfork.VisitForkList;
import com.selsanor.common.activity.visitfork.VisitForkOrder;
import com.selsanor.common.activity.visitfork.VisitForkPanDian;
import com.selsanor.common.activity.visitfork.VisitForkPhotoAdd;
import com.selsanor.common.activity.visitfork.VisitForkPhotoList;
import com.selsanor.common.activity.visitfork.VisitForkSelectObject;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.view.ItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@RunWith(AppTestRunner.class)
public class VisitForkTest {

	/** D6: module 16 (login form 1), object picker page, brief form, stock-take and order tabs. */
	@Test
	public void forkVisitIsCreatedThroughThePickerAndItsBriefIsSubmitted() throws Exception {
		login("13800000003", "111111");
		fix(true, 116.4101, 39.9201);
		VisitForkList list = openModule(16, VisitForkList.class);
		action(list);
		VisitForkCreate create = openStarted(VisitForkCreate.class);
		tap(create, R.id.itemview_object);
		Intent asked = nextStarted(VisitForkSelectObject.class);
		// The picker is built by hand from the Intent the create screen started, so its WebView
		// and result can be inspected.
		VisitForkSelectObject picker = Robolectric.buildActivity(VisitForkSelectObject.class, asked).setup().get();
		WebView web = picker.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url.startsWith(DataProvider.SERVER_URL + "object/search?e=1&token="));
		// The page URL ends with the fix's longitude,latitude, as passed to fix().
		assertTrue(url.endsWith("&loc=116.4101,39.9201"));
		String page = fetch(url);
		// The page lists object 502 before the other store, and offers each object through the
		// page's jsObj.sendObid call.
		assertTrue(page.indexOf("好邻居便利店") < page.indexOf("华联超市"));
		assertTrue(page.contains("data-id=\"502\"") && page.contains("window.jsObj.sendObid("));
		// Calling the bridge finishes the picker. Its result Intent is then delivered to the
		// create screen.
		js(web, "sendObid", "502", "好邻居便利店");
		assertTrue(picker.isFinishing());
		shadowOf(create).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		String content = "订货" + System.nanoTime();
		item(create, R.id.itemview_content).getMiddleEditText().setText(content);
		create.findViewById(R.id.btn_submit).performClick();
		waitToast("创建业务拜访成功!");
		// The new visit is found on the list by its unique content and opened.
		tapRow(list.findViewById(R.id.listview), content);

		VisitForkDetail detail = openStarted(VisitForkDetail.class);
		waitFor(() -> "好邻居便利店".equals(item(detail, R.id.itemview_name).getMiddleText()));
		// handed to himself (销售二部, 王五), it is not handed over and the screen stays
		detail.findViewById(R.id.btn_yijiao).performClick();
		choose(1);
		choose(0);
		waitToast("移交任务失败");
		assertFalse(detail.isFinishing());
		((RadioButton) detail.findViewById(R.id.radio_brief)).setChecked(true);
		VisitForkBrief brief = openStarted(VisitForkBrief.class);
		LinearLayout rows = brief.findViewById(R.id.layout_middle);
		// The brief form builds three rows after loading. Submitting while the first row is empty
		// is refused.
		waitFor(() -> rows.getChildCount() == 3);
		brief.findViewById(R.id.btn_submit).performClick();
		waitToast("请填写客户反馈");
		((ItemView) rows.getChildAt(0)).getMiddleEditText().setText("满意");
		brief.findViewById(R.id.btn_submit).performClick();
		waitToast("提交简报成功!");
		// A fresh brief screen with the same Intent shows the saved answer, and its submit button
		// is gone.
		VisitForkBrief done = Robolectric.buildActivity(VisitForkBrief.class, brief.getIntent()).setup().get();
		LinearLayout shown = done.findViewById(R.id.layout_middle);
		waitFor(() -> shown.getChildCount() == 3);
		assertEquals("满意", ((ItemView) shown.getChildAt(0)).getMiddleText());
		assertEquals(View.GONE, done.findViewById(R.id.btn_submit).getVisibility());

		// The visit uuid from the tab Intent appears in the stock-take and order page URLs.
		String uuid = done.getIntent().getStringExtra("uuid");
		((RadioButton) done.findViewById(R.id.radio_pandian)).setChecked(true);
		String stock = loaded(openStarted(VisitForkPanDian.class));
		assertTrue(stock.contains("patrol/pandian?uuid=" + uuid) && fetch(stock).contains("好邻居便利店"));
		submit(stock, "product=可乐&num=6");
		assertTrue(fetch(stock).contains("<td>可乐</td><td>6</td>"));
		((RadioButton) done.findViewById(R.id.radio_order)).setChecked(true);
		String order = loaded(openStarted(VisitForkOrder.class));
		assertTrue(order.contains("patrol/order?uuid=" + uuid) && fetch(order).contains("好邻居便利店"));
		submit(order, "product=雪碧&num=24");
		// The order page does not show the product posted on the stock-take page.
		assertTrue(fetch(order).contains("<td>雪碧</td><td>24</td>") && !fetch(order).contains("可乐"));

		((RadioButton) list.findViewById(R.id.radio_tj)).setChecked(true);
		String charts = shadowOf((WebView) list.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(charts.startsWith(DataProvider.SERVER_URL + "patrol/charts?e=1&token="));
		assertTrue(fetch(charts).contains("jsObj.openDateUI()"));
		// the page calls the bridge on a thread of its own; the month picked goes back to the page
		WebView tj = list.findViewById(R.id.webview);
		// The lambda cannot assign a local variable, so a one-slot array carries any throwable out
		// of the thread.
		Throwable[] failed = new Throwable[1];
		Thread bridge = new Thread(() -> {
			try {
				js(tj, "openDateUI");
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		bridge.start();
		// join() ensures the thread is done before failed is checked.
		bridge.join();
		assertNull(failed[0]);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String month = new SimpleDateFormat("yyyyMM").format(new Date());
		// Confirming the picker sends the year and month (yyyyMM) back to the page as a
		// javascript: URL, expected to be the current month.
		waitFor(() -> ("javascript:getSelectDateResult(\"" + month + "\")").equals(shadowOf(tj).getLastLoadedUrl()));
	}

	/** A load-more that fails (no server) leaves its page to the next one. */
	@Test
	public void aFailedLoadMoreIsAskedAgain() throws Exception {
		login("13800000003", "111111");
		Context app = RuntimeEnvironment.getApplication();
		String tag = "重试" + System.nanoTime() + "-";
		// Eleven visits fill the first page and leave at least one for load-more, as the waits on
		// tag+10 and tag+0 show.
		for (int i = 0; i < 11; i++) {
			DataProvider.patrolAdd(app, 503, tag + i, 0, 1, "", "");
		}
		ListView lv = open(VisitForkList.class, null).findViewById(R.id.listview);
		waitFor(() -> position(lv, tag + 10) >= 0);
		String server = DataProvider.SERVER_URL;
		// Port 1 on loopback refuses connections, so the load-more request fails.
		DataProvider.SERVER_URL = "http://127.0.0.1:1/";
		lv.findViewById(R.id.layout_loadmore).performClick();
		TextView more = lv.findViewById(R.id.tv_loadnum);
		// The footer text returns to its load-more label once the failed request has been handled.
		waitFor(() -> "加载更多".equals(more.getText().toString()));
		DataProvider.SERVER_URL = server;
		lv.findViewById(R.id.layout_loadmore).performClick();
		// With the real URL restored, the retry fetches the same page, so the earliest visit
		// appears.
		waitFor(() -> position(lv, tag + 0) >= 0);
	}

	/** D6 photos and D8: a capture is uploaded, kept on the device, then picked in the album and uploaded again. */
	@Test
	public void capturedPhotoIsUploadedThenPickedInTheAlbumAndUploadedAgain() throws Exception {
		login("13800000003", "111111");
		Context app = RuntimeEnvironment.getApplication();
		// patrolAdd returns the new visit's row, and its uuid keys the photo screens and folder.
		String uuid = (String) DataProvider.patrolAdd(app, 503, "相册补传", 0, 1, "", "116.42,39.93").get("uuid");
		Intent visit = new Intent(app, VisitForkPhotoAdd.class).putExtra("uuid", uuid).putExtra("oname", "京城商贸");
		VisitForkPhotoAdd add = Robolectric.buildActivity(VisitForkPhotoAdd.class, visit).setup().get();
		takePhoto(add, camera(add));
		int before = server().requests;
		add.findViewById(R.id.btn_submit).performClick();
		waitToast("请先等待获取位置");
		fix(false, 116.42, 39.93);
		waitFor(() -> SXBLocationHelper.getInstance(app).getLocationLast().getLatitude() != 0);
		// No request left the device while there was no fix. The same button then submits once the
		// fix arrives.
		assertEquals(before, server().requests);
		add.findViewById(R.id.btn_submit).performClick();
		waitToast("提交照片成功!");
		int first = (Integer) DataProvider.patrolPhoto(app, uuid).get(0).get("id");
		// The capture is kept on the device under IMAGE_ROOTPATH_VISIT, the visit uuid, and the
		// photo's server id with .jpg.
		File kept = new File(CommonValue.IMAGE_ROOTPATH_VISIT + uuid + "/" + first + ".jpg");
		assertTrue(kept.exists());
		GridView listed = Robolectric.buildActivity(VisitForkPhotoList.class, visit).setup().get().findViewById(R.id.photo_gridView);
		waitFor(() -> listed.getAdapter() != null && listed.getAdapter().getCount() == 1);

		// The action of a fresh add screen opens the album, which lists only the kept photo.
		action(Robolectric.buildActivity(VisitForkPhotoAdd.class, visit).setup().get());
		PhotoList album = openStarted(PhotoList.class);
		GridView grid = album.findViewById(R.id.photo_gridView);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		PhotoDisplay display = openStarted(PhotoDisplay.class);
		action(display);
		VisitPhotoAdd again = openStarted(VisitPhotoAdd.class);
		// The display screen hands the kept file's path to the add screen, which uploads it rather
		// than taking a new capture.
		assertEquals(kept.getPath(), again.getIntent().getStringExtra("extra_local_path"));
		again.findViewById(R.id.btn_submit).performClick();
		waitFor(again::isFinishing);
		List<HashMap<String, Object>> photos = DataProvider.patrolPhoto(app, uuid);
		assertEquals(2, photos.size());
		// The original file is still there, and the re-upload is also kept under its own new id.
		assertTrue(kept.exists() && new File(kept.getParent(), photos.get(1).get("id") + ".jpg").exists());
		// a picked photo whose name holds a dot is kept under its id with its own extension
		File dotted = new File(kept.getParent(), "货架.2.jpg");
		writeJpeg(dotted);
		// setClass points the copied Intent at VisitPhotoAdd while keeping the visit extras.
		VisitPhotoAdd third = open(VisitPhotoAdd.class, new Intent(visit).setClass(app, VisitPhotoAdd.class).putExtra("extra_local_path", dotted.getPath()));
		third.findViewById(R.id.btn_submit).performClick();
		waitFor(third::isFinishing);
		// Index 2 is the third photo, whose file is named after its id with .jpg.
		assertTrue(new File(kept.getParent(), DataProvider.patrolPhoto(app, uuid).get(2).get("id") + ".jpg").exists());
	}
}
