/*
 * Robolectric tests of the web-backed modules: each one is opened through the page bridge, and the
 * page the test server returns is checked. The tests start from a logged-in host, call bridge(...)
 * as a page script would, pick up the activity that was launched with openStarted or nextStarted,
 * and read loaded(...), the last URL its web view loaded. fetch downloads that URL so that
 * server-side filtering and signing can be checked. pageArg pulls the bridge argument that a
 * server page embeds, so bridge calls use the exact JSON the page would send. tabUrls and
 * submitAndAwaitCallback are shared helpers for the multi-tab and photo tests.
 */
package com.selsanor.common.web;

import static com.selsanor.common.TestSupport.bridge;
import static com.selsanor.common.TestSupport.camera;
import static com.selsanor.common.TestSupport.fetch;
import static com.selsanor.common.TestSupport.fetchBytes;
import static com.selsanor.common.TestSupport.idle;
import static com.selsanor.common.TestSupport.loaded;
import static com.selsanor.common.TestSupport.open;
import static com.selsanor.common.TestSupport.openStarted;
import static com.selsanor.common.TestSupport.output;
import static com.selsanor.common.TestSupport.takePhoto;
import static com.selsanor.common.TestSupport.writeJpeg;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanor.common.AppTestRunner;
import com.selsanor.common.CommonValue;
import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.GeRenZiLiaoActivity;
import com.selsanor.common.activity.GongZiActivity;
import com.selsanor.common.activity.JiaBanActivity;
import com.selsanor.common.activity.KuCunActivity;
import com.selsanor.common.activity.LiZhiActivity;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.activity.Vip;
import com.selsanor.common.activity.XiaoLiangActivity;
import com.selsanor.common.activity.XinRenRuZhiActivity;
import com.selsanor.common.activity.XiuJiaActivity;
import com.selsanor.common.activity.photo.PhotoDisplay;
import com.selsanor.common.activity.photo.PhotoList;
import com.selsanor.common.activity.webview.MyWebViewMultiTabActivity;
import com.selsanor.common.activity.webview.MyWebViewPhotoAdd;
import com.selsanor.common.activity.webview.ScrollDayPickerActivity;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.ErrorUtil;
import com.selsanor.common.util.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The web modules opened through the page bridge, and the pages the server answers. */
@RunWith(AppTestRunner.class)
public class WebModulesTest {

	@Test
	public void eachWebModuleOpensThroughTheBridgeAndLoadsTheUsersPage() throws Exception {
		TestSupport.login("13800000001", "123456");
		MyWebViewActivity host = open(MyWebViewActivity.class, new Intent());
		String token = SP.getSp(host).getString("token", "");
		String base = TestSupport.server().base();
		// Each row holds a bridge mode id, the activity it must open, the server path, text the
		// user's page must contain, and text that must be filtered out of it.
		Object[][] modules = { { 22, Vip.class, "vip/indexpage", "周女士", "吴先生" },
				{ 25, XiaoLiangActivity.class, "sales/indexpage", "洗衣液", "洗发水" },
				{ 26, KuCunActivity.class, "stock/indexpage", "牙膏", "洗发水" },
				{ 51, XiuJiaActivity.class, "ext/WebService/AppVacation/MyVacation", "<td>3</td>", "<td>9</td>" },
				{ 52, JiaBanActivity.class, "ext/WebService/AppOT/MyOvertime", "2026-11-28", "2026-11-20" },
				{ 53, GongZiActivity.class, "ext/WebService/AppPayroll/PayrollList", "5800", "10500" },
				{ 54, GeRenZiLiaoActivity.class, "ext/WebService/AppPersonnel/MyWorkCard", "SX1001", "SX1002" },
				{ 55, XinRenRuZhiActivity.class, "ext/user/newin", "身份证", "劳动合同" },
				{ 56, LiZhiActivity.class, "ext/user/quitoff", "个人原因", "未申请" } };
		for (Object[] m : modules) {
			@SuppressWarnings("unchecked")
			Class<? extends BaseWebViewActivity> cls = (Class<? extends BaseWebViewActivity>) m[1];
			// newMode takes the id as a string, and the launched activity must load base + path +
			// "?" with the session token.
			bridge(host).newMode(String.valueOf(m[0]));
			BaseWebViewActivity module = openStarted(cls);
			String url = loaded(module);
			assertTrue(url, url.startsWith(base + m[2] + "?") && url.contains("token=" + token));
			String page = fetch(url);
			assertTrue(m[2] + page, page.contains("张三") && page.contains((String) m[3]));
			assertFalse(m[2] + page, page.contains((String) m[4]));
		}
		// the same address without a session is refused
		assertTrue(fetch(base + "vip/indexpage?e=1&token=none").contains("\"errno\":101"));
	}

	/** The argument that a page link passes to the bridge (the page's ARG). */
	static String pageArg(String page) {
		// Returns the text between "var ARG=" (8 characters, hence the +8) and ";//ARG". For
		// example, "var ARG={\"a\":1};//ARG" gives {"a":1}. If either marker is absent, indexOf
		// returns -1 and substring throws.
		return page.substring(page.indexOf("var ARG=") + 8, page.indexOf(";//ARG"));
	}

	@Test
	public void aFunctionButtonCallsItsPageFunctionOrOffersAMenu() throws Exception {
		TestSupport.login("13800000001", "123456");
		MyWebViewActivity host = open(MyWebViewActivity.class, new Intent());
		// a page opens a window with one function button (mode 4: the page's function)
		bridge(host).newApi("{\"api\":\"stock/indexpage?\",\"button\":{\"name\":\"刷新\",\"value\":"
				+ "[{\"name\":\"刷新\",\"mode\":4,\"link\":\"refreshPage\"}]}}");
		MyWebViewActivity win = openStarted(MyWebViewActivity.class);
		assertTrue(fetch(loaded(win)).contains("function refreshPage()"));
		assertEquals("刷新", win.getTopbar().getActionBtn().getText().toString());
		win.getTopbar().getActionBtn().performClick();
		assertEquals("javascript:refreshPage()", loaded(win));
		// several buttons: a menu, each item calling the bridge as its mode says
		win = open(MyWebViewActivity.class, new Intent().putExtra(BaseWebViewActivity.EXTRA_API, "stock/indexpage?")
				.putExtra(BaseWebViewActivity.EXTRA_FUNCTION_BUTTON_JSON, "{\"name\":\"操作\",\"value\":["
						+ "{\"name\":\"刷新\",\"mode\":4,\"link\":\"refreshPage\"},"
						+ "{\"name\":\"缺货\",\"mode\":1,\"link\":\"stock/indexpage?short=1\"}]}"));
		win.getTopbar().getActionBtn().performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, menu.getListView().getCount());
		shadowOf(menu).clickOnItem(1);
		assertEquals("javascript:window.jsObj.newApi('stock/indexpage?short=1')", loaded(win));
		// The test makes the newApi call that the loaded script URL would make, and the short=1
		// page lists only short items.
		bridge(win).newApi("stock/indexpage?short=1");
		String page = fetch(loaded(openStarted(MyWebViewActivity.class)));
		assertTrue(page, page.contains("牙膏") && !page.contains("洗衣液"));
	}

	@Test
	public void aMultiTabPageShowsItsTabsEachWithItsPageAndButton() throws Exception {
		TestSupport.login("13800000001", "123456");
		// LocalActivityManager starts the tabs through ActivityThread, which (with this platform
		// flag on) asks the package manager a question that Robolectric's does not answer
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
		// A fake wrapping the current FEATURE_FLAGS is installed with the sandbox flag off, and it
		// must be in place before the multi-tab host starts its tabs.
		Object fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl")
				.getConstructor(Class.forName("com.android.sdksandbox.flags.FeatureFlags"))
				.newInstance((Object) ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS"));
		fake.getClass().getMethod("setFlag", String.class, boolean.class).invoke(fake,
				ReflectionHelpers.getStaticField(flags, "FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT"), false);
		ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", fake);
		KuCunActivity stock = open(KuCunActivity.class, new Intent());
		// The stock page's own ARG is passed to newMultiTab, so the tab names, URLs and buttons
		// come from the server page.
		bridge(stock).newMultiTab(pageArg(fetch(loaded(stock))));
		ActivityController<MyWebViewMultiTabActivity> host = Robolectric.buildActivity(MyWebViewMultiTabActivity.class,
				TestSupport.nextStarted(MyWebViewMultiTabActivity.class)).setup();
		MyWebViewMultiTabActivity tabs = host.get();
		idle();
		// The first child of the indicator holds one cell per tab, and each cell's first child is
		// its label.
		ViewGroup row = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(2, row.getChildCount());
		assertEquals("缺货", ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getText().toString());
		assertEquals("库存", tabs.getTopbar().getTitle().getText().toString());
		ViewPager pager = tabs.findViewById(R.id.pager);
		// Only the first tab has loaded; the second tab's web view reports null until that tab is
		// selected.
		assertEquals("[stock/indexpage?e=1, null]", tabUrls(pager));
		// Selecting the second tab loads its page and puts that tab's button on the top bar, and a
		// click runs the function in that tab only.
		row.getChildAt(1).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("[stock/indexpage?e=1, stock/indexpage?short=1]", tabUrls(pager));
		assertEquals("刷新", tabs.getTopbar().getActionBtn().getText().toString());
		tabs.getTopbar().getActionBtn().performClick();
		assertEquals("[stock/indexpage?e=1, javascript:refreshPage()]", tabUrls(pager));
		// closing the host closes its tabs
		List<MyWebViewActivity> tabPages = ReflectionHelpers.getField(tabs, "listActivity");
		tabs.finish();
		host.pause().stop().destroy();
		assertTrue(tabPages.get(0).isDestroyed() && tabPages.get(1).isDestroyed());
	}

	@Test
	public void theDayPickerReturnsTheChosenDayToThePage() throws Exception {
		TestSupport.login("13800000001", "123456");
		XiaoLiangActivity sales = open(XiaoLiangActivity.class, new Intent());
		// The page is fetched for a date given in its URL, so pickDay's function and the picker's
		// starting day come from the server page.
		String page = fetch(loaded(sales) + "&date=2026-12-01");
		bridge(sales).callScrollDayPicker(pageArg(page));
		Intent asked = TestSupport.nextStarted(ScrollDayPickerActivity.class);
		ScrollDayPickerActivity picker = open(ScrollDayPickerActivity.class, asked);
		assertEquals("选择日期", picker.getTopbar().getTitle().getText().toString());
		// the picker's range reaches past this year
		assertTrue(picker.getMaxYear() > Calendar.getInstance().get(Calendar.YEAR));
		// December 2026 (the page's day, a Tuesday) is the 13th month of the list; tap its
		// Wednesday of the first week
		ListView list = picker.findViewById(R.id.pickerView);
		// The month view is measured at an exact 700px width with an unspecified height, then laid
		// out, so the touch coordinates fall on its day cells.
		View month = list.getAdapter().getView(12, null, list);
		month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), 0);
		month.layout(0, 0, 700, month.getMeasuredHeight());
		// Rows are 44dp high; with density 1, y = 44 × 2.5 = 110px, the middle of the third row,
		// and x = 250 lands in the column the test taps.
		float rowHeight = 44 * picker.getResources().getDisplayMetrics().density;
		// DOWN then UP at the same point is a tap; it finishes the picker with the chosen day as
		// the "result" extra.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			month.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 250, rowHeight * 2.5f, 0));
		}
		assertTrue(picker.isFinishing());
		Intent answer = shadowOf(picker).getResultIntent();
		assertEquals("2026-12-02", answer.getStringExtra("result"));
		shadowOf(sales).receiveResult(asked, Activity.RESULT_OK, answer);
		// The host passes the result to the page's pickDay as a quoted string, and the function
		// reloads the page for that date.
		assertEquals("javascript:pickDay('2026-12-02')", loaded(sales));
		// the page's pickDay opens the page of that day
		String token = SP.getSp(sales).getString("token", "");
		assertTrue(page.contains("function pickDay(d){location.href='?e=1&token=" + token + "&date='+d;}"));
		page = fetch(TestSupport.server().base() + "sales/indexpage?e=1&token=" + token + "&date=2026-12-02");
		assertTrue(page, page.contains("牙膏") && !page.contains("洗衣液"));
	}

	/** Submits the upload screen; returns the photo id that the page's callback was given. */
	static String submitAndAwaitCallback(BaseWebViewActivity page, MyWebViewPhotoAdd add) {
		// Submitting finishes the screen only after the page has been called back; the id is every
		// digit in "javascript:photoDone('57')", which gives "57".
		add.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(() -> loaded(page).startsWith("javascript:photoDone("));
		assertTrue(add.isFinishing());
		return loaded(page).replaceAll("\\D", "");
	}

	@Test
	public void aPhotoAskedForByAPageIsTakenUploadedAndItsIdHandedBack() throws Exception {
		// The manager account, so the uploaded photo is stored for this user and shown on this
		// user's page.
		TestSupport.login("13800000002", "654321");
		XinRenRuZhiActivity newin = open(XinRenRuZhiActivity.class, new Intent());
		String pageUrl = loaded(newin);
		// The page's ARG makes the bridge open the photo screen; output(cam) is the file that the
		// camera intent writes to.
		bridge(newin).callCamara(pageArg(fetch(pageUrl)));
		MyWebViewPhotoAdd add = openStarted(MyWebViewPhotoAdd.class);
		Intent cam = camera(add);
		File shot = output(cam);
		takePhoto(add, cam);
		String id = submitAndAwaitCallback(newin, add);
		// kept as <photoid>.jpg, stored by the server for this user and shown on the page
		File kept = new File(shot.getParent(), id + ".jpg");
		assertTrue(kept.exists() && !shot.exists());
		String page = fetch(pageUrl);
		assertTrue(page, page.contains("入职照片 " + id));
		// The image path is cut from the page between src="/ and .jpg", and the server's copy must
		// match the kept file byte for byte.
		String src = page.substring(page.indexOf("src=\"/") + 6, page.indexOf(".jpg\"") + 4);
		assertArrayEquals(Files.readAllBytes(kept.toPath()), fetchBytes(TestSupport.server().base() + src));
	}

	@Test
	public void aPageCanHaveALocalPhotoPickedAndUploaded() throws Exception {
		TestSupport.login("13800000001", "123456");
		XinRenRuZhiActivity newin = open(XinRenRuZhiActivity.class, new Intent());
		String arg = pageArg(fetch(loaded(newin)));
		// One JPEG is written into the user's local guide folder; it is the only photo the album
		// grid should list.
		File local = new File(CommonValue.IMAGE_ROOTPATH_GUIDE + "u1001/old.jpg");
		writeJpeg(local);
		// Adding "album":true before the closing brace sends the camera call to the local photo
		// list instead of the camera.
		bridge(newin).callCamara(arg.replace("}", ",\"album\":true}"));
		PhotoList list = openStarted(PhotoList.class);
		GridView grid = list.findViewById(R.id.photo_gridView);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		PhotoDisplay display = openStarted(PhotoDisplay.class);
		display.getTopbar().getActionBtn().performClick();
		MyWebViewPhotoAdd add = openStarted(MyWebViewPhotoAdd.class);
		String id = submitAndAwaitCallback(newin, add);
		// The picked original stays in place, a copy named by the server id sits beside it, and
		// the list screen is finished.
		assertTrue(local.exists() && new File(local.getParent(), id + ".jpg").exists());
		assertTrue(list.isFinishing());
		// a photo that is gone by then is refused by the server: the screen stays, the page hears nothing
		add = open(MyWebViewPhotoAdd.class,
				new Intent(add.getIntent()).putExtra("extra_local_path", local.getParent() + "/gone.jpg"));
		add.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(ErrorUtil.errnoToHint(12, add), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals("javascript:photoDone('" + id + "')", loaded(newin));
	}

	/** What each tab's web view loaded last (server addresses without base and token). */
	static String tabUrls(ViewPager pager) throws Exception {
		// Strips the base and any trailing "&e=1&token=…" or "&token=…"; for example, base +
		// "stock/indexpage?short=1&e=1&token=ab" becomes "stock/indexpage?short=1", while a
		// "javascript:" URL is left as it is and a tab that has not loaded gives null.
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			String url = shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.mWebView)).getLastLoadedUrl();
			urls.add(url == null ? null : url.replace(TestSupport.server().base(), "").replaceAll("&e=1&token=.*|&token=.*", ""));
		}
		return urls.toString();
	}
}
