/*
 * Exercises the shop-visit screens against the stub server: creating a visit, starting and ending
 * it, shop and competitor photos with and without a location fix, and the sales, brief and stock
 * web tabs. Helpers build each screen with Robolectric from an Intent and read results from
 * toasts, adapters or loaded page URLs. visit() adds a visit straight through DataProvider, so the
 * photo and sales tests skip the create screen. Content strings carry System.nanoTime(), so rows
 * left by other tests or runs on the shared server are not mistaken for this one's.
 * TestSupport.fix sets the device location that the screens wait on.
 */
package com.selsanor.common.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanor.common.CommonValue;
import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.AppTestRunner;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.activity.visitshop.VisitShopBrief;
import com.selsanor.common.activity.visitshop.VisitShopCreate;
import com.selsanor.common.activity.visitshop.VisitShopDetail;
import com.selsanor.common.activity.visitshop.VisitShopJingPin;
import com.selsanor.common.activity.visitshop.VisitShopJingPinAdd;
import com.selsanor.common.activity.visitshop.VisitShopKuCun;
import com.selsanor.common.activity.visitshop.VisitShopList;
import com.selsanor.common.activity.visitshop.VisitShopPhoto;
import com.selsanor.common.activity.visitshop.VisitShopPhotoAdd;
import com.selsanor.common.activity.visitshop.VisitShopXiaoLiang;
import com.selsanor.common.activity.visitshop.VisitShopXiaoLiangAdd;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.view.ItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ShopVisitTest {

	@Test
	public void shopVisitIsCreatedWithContentStartedEndedAndMovesToHistory() throws Exception {
		TestSupport.login("13800000001", "123456");
		// The fix is set before the list opens, because the create helper picks an object near it.
		TestSupport.fix(false, 116.404, 39.915);
		// module 5 through the module page's bridge
		VisitShopList list = TestSupport.openModule(5, VisitShopList.class);
		String content = "检查陈列" + System.nanoTime();

		TestSupport.action(list);
		Intent createIntent = TestSupport.nextStarted(VisitShopCreate.class);
		assertEquals("创建成功!", create(createIntent, content));
		// RESULT_OK from the create screen makes the list reload, after which the new row is
		// polled for.
		shadowOf(list).receiveResult(createIntent, Activity.RESULT_OK, null);
		ListView listview = (ListView) list.findViewById(R.id.listview);
		TestSupport.waitFor(() -> row(listview, content) >= 0);
		// the same shop and content on the same day: the server answers default 2
		assertEquals("当日存在完全相同的巡店工作，如巡访相同门店，请填写不同的工作内容", create(createIntent, content));

		int pos = row(listview, content);
		// row() already counts header views, so its result can be passed straight to
		// performItemClick.
		listview.performItemClick(null, pos, pos);
		Intent detailIntent = TestSupport.nextStarted(VisitShopDetail.class);
		// Starting the visit finishes the detail screen, so each later check builds a fresh one
		// from the same Intent.
		VisitShopDetail detail = detail(detailIntent, content);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_start).getVisibility());
		detail.findViewById(R.id.btn_start).performClick();
		TestSupport.waitFor(detail::isFinishing);
		assertEquals("巡店任务开始,计时已开始", ShadowToast.getTextOfLatestToast());

		detail = detail(detailIntent, content);
		// Once started, the start button is hidden and the start time row is shown.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_start).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.itemview_start_time).getVisibility());
		detail.findViewById(R.id.btn_end).performClick();
		TestSupport.waitFor(detail::isFinishing);
		assertEquals("成功完成任务", ShadowToast.getTextOfLatestToast());

		shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, null);
		// The ended visit leaves the current tab, then shows up under radio1.
		TestSupport.waitFor(() -> row(listview, content) < 0);
		list.findViewById(R.id.radio1).performClick();
		TestSupport.waitFor(() -> row(listview, content) >= 0);
		detail = detail(detailIntent, content);
		assertEquals(View.GONE, detail.findViewById(R.id.btn_end).getVisibility());
		// In the finished state the end button is hidden and the end time is shown.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.itemview_end_time).getVisibility());
	}

	@Test
	public void shopAndCompetitorPhotosAreTakenUploadedAndListedButHeldBackWithoutAFix() throws Exception {
		TestSupport.login("13800000002", "654321");
		// Uses its own account and a visit made directly through DataProvider, so the camera
		// screens start without the create flow.
		Intent tabs = visit("照片" + System.nanoTime());
		VisitShopDetail detail = Robolectric.buildActivity(VisitShopDetail.class, tabs).setup().get();
		detail.findViewById(R.id.radio_jingpin).performClick();
		// Switching tabs finishes the current screen and starts the tab's own activity, which
		// openStarted then opens.
		assertTrue(detail.isFinishing());
		VisitShopJingPin vie = TestSupport.openStarted(VisitShopJingPin.class);
		// Opening the competitor screen already shows a dialog. The wait below checks that the
		// action brings up a newer one.
		AlertDialog typeDialog = ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.action(vie);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != typeDialog);
		TestSupport.choose(1);
		ActivityController<VisitShopJingPinAdd> vieScreen = Robolectric.buildActivity(VisitShopJingPinAdd.class,
				TestSupport.nextStarted(VisitShopJingPinAdd.class)).setup();
		// camera() returns the capture Intent the screen started. It is kept so the photo can be
		// delivered after recreation.
		Intent vieCamera = TestSupport.camera(vieScreen.get());
		// recreated (turned) while the camera is open, the screen still takes that camera's photo
		VisitShopJingPinAdd vieAdd = vieScreen.recreate().get();
		TestSupport.takePhoto(vieAdd, vieCamera);
		// no fix yet: the competitor photo is held back (sent below, once there is a fix)
		int vieBefore = TestSupport.server().requests;
		vieAdd.findViewById(R.id.btn_submit).performClick();
		assertEquals("请先等待获取位置", ShadowToast.getTextOfLatestToast());
		assertEquals(vieBefore, TestSupport.server().requests);

		vie.findViewById(R.id.radio_photo).performClick();
		VisitShopPhoto photos = TestSupport.openStarted(VisitShopPhoto.class);
		// The shop photo grid starts empty, so the empty hint becomes visible.
		TestSupport.waitFor(() -> photos.findViewById(R.id.tv_empty_hint).getVisibility() == View.VISIBLE);

		TestSupport.action(photos, 0);
		VisitShopPhotoAdd add = TestSupport.openStarted(VisitShopPhotoAdd.class);
		TestSupport.takePhoto(add, TestSupport.camera(add));
		TestSupport.tap(add, R.id.itemview_select_type);
		TestSupport.choose(1);
		TestSupport.item(add, R.id.itemview_mark).getMiddleEditText().setText("货架整齐");
		// no fix yet: the photo is held back
		int before = TestSupport.server().requests;
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals("请先等待获取位置", ShadowToast.getTextOfLatestToast());
		TestSupport.fix(false, 116.404, 39.915);
		// Waits until the location helper holds a non-zero latitude. The next check shows the
		// photo held back earlier was not sent on its own once the fix arrived.
		TestSupport.waitFor(() -> SXBLocationHelper.getInstance(add).getLocationLast().getLatitude() != 0);
		assertEquals(before, TestSupport.server().requests);
		add.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(add::isFinishing);
		assertEquals("提交照片成功!", ShadowToast.getTextOfLatestToast());

		// back on the photo screen, its grid lists the photo
		VisitShopPhoto shown = TestSupport.open(VisitShopPhoto.class, photos.getIntent());
		GridView grid = shown.findViewById(R.id.photo_gridView);
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		@SuppressWarnings("unchecked")
		HashMap<String, Object> photo = (HashMap<String, Object>) grid.getAdapter().getItem(0);
		// The type name comes from the second type choice, and the remark from the mark field.
		assertEquals("陈列", photo.get("typename"));
		assertEquals("货架整齐", photo.get("remark"));
		// The path is relative to SERVER_URL. A body longer than 100 characters shows the image
		// itself was stored, not just its row.
		assertTrue(TestSupport.fetch(DataProvider.SERVER_URL + photo.get("path")).length() > 100);
		// a photo picked from the album whose name holds a dot is kept under its pid with its own extension
		File dotted = new File(CommonValue.IMAGE_ROOTPATH_VISITSHOP + tabs.getStringExtra("stuuid"), "货架.2.jpg");
		TestSupport.writeJpeg(dotted);
		// new Intent(tabs) copies the visit extras and adds the local path, so the add screen
		// uploads that file instead of a capture.
		VisitShopPhotoAdd picked = TestSupport.open(VisitShopPhotoAdd.class, new Intent(tabs).putExtra("extra_local_path", dotted.getPath()));
		picked.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(picked::isFinishing);
		// Index 1 is the second photo of the visit, the one just picked from the album.
		Object pid = DataProvider.storePhoto(picked, tabs.getStringExtra("stuuid")).get(1).get("id");
		assertTrue(new File(dotted.getParent(), pid + ".jpg").exists());

		// With a fix now present, the competitor photo held back earlier is submitted and goes
		// through.
		vieAdd.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(vieAdd::isFinishing);
		shown.findViewById(R.id.radio_jingpin).performClick();
		GridView vies = TestSupport.openStarted(VisitShopJingPin.class).findViewById(R.id.photo_gridView);
		TestSupport.waitFor(() -> vies.getAdapter() != null && vies.getAdapter().getCount() == 1);
		// The grid item's name view shows the competitor chosen by the second entry of the type
		// dialog.
		assertEquals("百事可乐", ((TextView) vies.getAdapter().getView(0, null, vies).findViewById(R.id.tvName)).getText().toString());
	}

	@Test
	public void salesBriefAndStockTabsLoadTheVisitsPagesAndAPostedSalesReportIsListed() throws Exception {
		TestSupport.login("13800000001", "123456");
		String content = "销量" + System.nanoTime();
		Intent tabs = visit(content);
		String stuuid = tabs.getStringExtra("stuuid");
		Activity detail = Robolectric.buildActivity(VisitShopDetail.class, tabs).setup().get();
		detail.findViewById(R.id.radio_xiaoliang).performClick();
		VisitShopXiaoLiang sales = TestSupport.openStarted(VisitShopXiaoLiang.class);
		String listUrl = TestSupport.loaded(sales);
		// The sales list page is asked with mode=1 and the visit's uuid, built by
		// MyTools.getFullApi.
		assertEquals(MyTools.getFullApi(sales, "sales/listpage?&mode=1&uuid=" + stuuid), listUrl);
		assertTrue(TestSupport.fetch(listUrl).contains("暂无记录"));

		TestSupport.action(sales);
		VisitShopXiaoLiangAdd add = TestSupport.openStarted(VisitShopXiaoLiangAdd.class);
		String product = "tea" + System.nanoTime();
		// submit posts the form to the loaded page and returns its answer. The product name is
		// unique per run, so finding it in the list proves this post.
		assertTrue(TestSupport.submit(TestSupport.loaded(add), "product=" + product + "&num=12&amount=36").contains("上报成功"));
		assertTrue(TestSupport.fetch(listUrl).contains(product));
		// the guide module's page without a visit lists the user's own reports
		assertTrue(TestSupport.fetch(MyTools.getFullApi(add, "sales/listpage?mode=2")).contains(product));

		sales.findViewById(R.id.radio_brief).performClick();
		VisitShopBrief brief = TestSupport.openStarted(VisitShopBrief.class);
		String briefPage = TestSupport.fetch(TestSupport.loaded(brief));
		// The brief page gathers the visit's customer, its content and the sales just posted.
		assertTrue(briefPage.contains("华联超市") && briefPage.contains(content) && briefPage.contains(product));

		brief.findViewById(R.id.radio_kucun).performClick();
		VisitShopKuCun stock = TestSupport.openStarted(VisitShopKuCun.class);
		String stockUrl = TestSupport.loaded(stock);
		// The stock page is asked with mode, level and user uuid parameters.
		assertTrue(stockUrl.contains("stock/alarmindex?mode=1&ulevel=0&uuid=u1001"));
		TestSupport.action(stock, 0);
		MyWebViewActivity report = TestSupport.openStarted(MyWebViewActivity.class);
		// An empty quantity is refused by the report page with its prompt, and the complete post
		// after it is listed on the stock page.
		assertTrue(TestSupport.submit(TestSupport.loaded(report), "product=" + product + "&num=&note=").contains("请填写"));
		TestSupport.submit(TestSupport.loaded(report), "product=" + product + "&num=5&note=x");
		assertTrue(TestSupport.fetch(stockUrl).contains(product));
	}

	/** Creates a visit of 华联超市 with the content on the create screen; returns the toast. */
	private static String create(Intent intent, String content) throws Exception {
		// The create screen is built with the caller's Intent. Reusing one Intent gives identical
		// requests, which the duplicate check depends on.
		VisitShopCreate create = Robolectric.buildActivity(VisitShopCreate.class, intent).setup().get();
		// category 超市, then the first of its objects near the fix
		TestSupport.tap(create, R.id.itemview_object);
		TestSupport.choose(0);
		TestSupport.choose(0);
		assertEquals("华联超市", TestSupport.item(create, R.id.itemview_object).getMiddleText());
		TestSupport.item(create, R.id.itemview_content).getMiddleEditText().setText(content);
		// Clearing toasts first makes the wait below stop on this submission's toast, not an
		// earlier one.
		ShadowToast.reset();
		create.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static VisitShopDetail detail(Intent intent, String content) {
		VisitShopDetail detail = Robolectric.buildActivity(VisitShopDetail.class, intent).setup().get();
		ItemView row = TestSupport.item(detail, R.id.itemview_content);
		// The detail screen loads asynchronously. Matching the content ensures the right visit is
		// shown before buttons are checked.
		TestSupport.waitFor(() -> row.getMiddleText().equals(content));
		return detail;
	}

	/** A new visit through DataProvider; returns the extras that the tab bar passes on. */
	private static Intent visit(String content) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// A default of 1 in the storeAdd answer marks a new visit, as opposed to the duplicate
		// code seen in the first test.
		assertEquals(1, DataProvider.storeAdd(ctx, 501, "116.404,39.915", "", 0, content).get("default"));
		// Scans the rows storeList returns for this content. The nanoTime suffix keeps the match
		// unique.
		for (HashMap<String, Object> row : DataProvider.storeList(ctx, 1, 1)) {
			if (content.equals(row.get("content"))) {
				return new Intent().putExtra("stuuid", (String) row.get("stuuid")).putExtra("shname", (String) row.get("shname"));
			}
		}
		// Reached when no returned row has the content.
		throw new AssertionError("not listed");
	}

	/** The list position (headers counted) of the visit with that content, or -1. */
	private static int row(ListView listview, String content) {
		ListAdapter a = listview.getAdapter();
		// The adapter must be a HeaderViewListAdapter wrapping a MyBaseAdapter. Any other adapter
		// makes the casts throw ClassCastException.
		List<HashMap<String, Object>> rows = ((MyBaseAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter()).getListData();
		for (int i = 0; i < rows.size(); i++) {
			if (content.equals(rows.get(i).get("content"))) {
				// Adds the header count so the index matches ListView positions; for example, row
				// 2 with one header returns 3.
				return i + listview.getHeaderViewsCount();
			}
		}
		return -1;
	}
}
