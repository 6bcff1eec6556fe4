/*
 * Tests of the web host activity that use Robolectric's WebView shadow. Page events are raised by
 * calling the shadow's WebViewClient and WebChromeClient directly, and bridge(...) calls the
 * page-side interface as a page script would. loaded(...) reads the last URL the web view loaded,
 * so a "javascript:" URL shows which page function the host ran. Windows opened through the bridge
 * are picked up with nextStarted, opened with open, and answered with deliver or receiveResult.
 * idle() runs pending main-thread work after each bridge call whose effect is checked next.
 */
package com.selsanor.common.web;

import static com.selsanor.common.TestSupport.bridge;
import static com.selsanor.common.TestSupport.deliver;
import static com.selsanor.common.TestSupport.fetch;
import static com.selsanor.common.TestSupport.idle;
import static com.selsanor.common.TestSupport.loaded;
import static com.selsanor.common.TestSupport.open;
import static com.selsanor.common.TestSupport.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.selsanor.common.AppTestRunner;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.home.Home;
import com.selsanor.common.util.SP;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The web host (BaseWebViewActivity with SXBWebView): back key, windows and their results, search, sign. */
@RunWith(AppTestRunner.class)
public class WebHostTest {

	/**
	 * Page-start shows the loading dialog, page-finish hides it, and a received title becomes the
	 * top bar's title.
	 */
	@Test
	public void thePageTitleAndLoadingDialogAndTheBackKeyAsThePageSets() throws Exception {
		TestSupport.login("13800000001", "123456");
		MyWebViewActivity win = open(MyWebViewActivity.class,
				new Intent().putExtra(BaseWebViewActivity.EXTRA_API, "vip/indexpage?"));
		shadowOf(win.getWebView()).getWebViewClient().onPageStarted(win.getWebView(), loaded(win), null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(win.getWebView()).getWebChromeClient().onReceivedTitle(win.getWebView(), "VIP管理");
		shadowOf(win.getWebView()).getWebViewClient().onPageFinished(win.getWebView(), loaded(win));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("VIP管理", win.getTopbar().getTitle().getText().toString());
		// a back function of the page runs instead of closing
		bridge(win).setBackJS("goBack");
		idle();
		win.onBackPressed();
		assertEquals("javascript:goBack()", loaded(win));
		assertFalse(win.isFinishing());
		// a locked page asks first, and stays on "stay"
		bridge(win).setLockBackKey(true);
		idle();
		win.finish();
		assertFalse(win.isFinishing());
		win.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button is the stay choice, and the positive button leaves and finishes the
		// window.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(win.isFinishing());
		win.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(win.isFinishing());
	}

	@Test
	public void aWindowHandsItsResultBackToTheOpeningPage() throws Exception {
		TestSupport.login("13800000001", "123456");
		MyWebViewActivity host = open(MyWebViewActivity.class,
				new Intent().putExtra(BaseWebViewActivity.EXTRA_API, "vip/indexpage?"));
		// a photo's page callback reaches the page from the app alone
		assertTrue(Home.ownBroadcastsOnly(BaseWebViewActivity.ACTION_UPLOAD_IMAGE_SUC));
		// An absolute URL carrying the token opens a new window, which loads its EXTRA_URL exactly
		// as given.
		bridge(host).newWindow(TestSupport.server().base() + "stock/indexpage?token="
				+ SP.getSp(host).getString("token", ""));
		Intent asked = TestSupport.nextStarted(MyWebViewActivity.class);
		MyWebViewActivity win = open(MyWebViewActivity.class, asked);
		assertEquals(asked.getStringExtra(BaseWebViewActivity.EXTRA_URL), loaded(win));
		// The close JSON names a page function, its value and a refresh flag, so the host runs
		// onSaved(3) and reloads exactly once.
		bridge(win).closeWindow("{\"jsname\":\"onSaved\",\"value\":\"3\",\"refresh\":true}");
		idle();
		assertTrue(win.isFinishing());
		deliver(host, asked, win);
		assertEquals("javascript:onSaved(3)", loaded(host));
		assertEquals(1, shadowOf(host.getWebView()).getReloadInvocations());
		// a cancelled window hands nothing back
		shadowOf(host).receiveResult(asked, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:onSaved(3)", loaded(host));
		// an ext_api page opens under the login's extapi, with the token
		bridge(host).extApi("WebService/AppVacation/MyVacation");
		assertEquals(TestSupport.server().base() + "ext/WebService/AppVacation/MyVacation?e=1&token="
				+ SP.getSp(host).getString("token", ""), loaded(openStarted(MyWebViewActivity.class)));
		// a relative url opens under the given base
		String base = TestSupport.server().base();
		// A relative EXTRA_URL is resolved against EXTRA_BASE_URL, so base + "vip/indexpage?e=1"
		// is loaded.
		assertEquals(base + "vip/indexpage?e=1", loaded(open(MyWebViewActivity.class, new Intent()
				.putExtra(BaseWebViewActivity.EXTRA_BASE_URL, base).putExtra(BaseWebViewActivity.EXTRA_URL, "vip/indexpage?e=1"))));
	}

	@Test
	public void aSearchWindowSearchesSignedAndReturnsThePick() throws Exception {
		TestSupport.login("13800000001", "123456");
		MyWebViewActivity host = open(MyWebViewActivity.class,
				new Intent().putExtra(BaseWebViewActivity.EXTRA_API, "vip/indexpage?"));
		// The search window shows the top bar's edit field, with the second argument as its hint.
		bridge(host).callSearchView("vip/indexpage?", "会员姓名", "vip/indexpage", "null", "undefined");
		Intent asked = TestSupport.nextStarted(MyWebViewActivity.class);
		MyWebViewActivity search = open(MyWebViewActivity.class, asked);
		assertEquals(View.VISIBLE, search.getTopbar().getEdt().getVisibility());
		assertEquals("会员姓名", search.getTopbar().getEdt().getHint().toString());
		String base = TestSupport.server().base();
		// The first load is signed: it carries the token, a numeric timestamp, the app key and a
		// 32-hex-digit sign.
		assertTrue(loaded(search), loaded(search).matches("\\Q" + base + "vip/indexpage?e=1&token=\\E\\w+"
				+ "&timestamp=\\d+&app_key=sxbweb&sign=[0-9a-f]{32}"));
		assertTrue(fetch(loaded(search)).contains("郑先生"));
		// With its sign replaced, the same URL is rejected by the server with errno 3.
		assertTrue(fetch(loaded(search).replaceAll("sign=\\w+", "sign=0")).contains("\"errno\":3"));
		search.getTopbar().getEdt().setText("周");
		search.getTopbar().getActionBtn().performClick();
		// The typed keyword is percent-encoded and placed before e=1; toASCIIString lets the fetch
		// send the URL as it is.
		assertTrue(loaded(search), loaded(search).startsWith(base + "vip/indexpage?keyword=%E5%91%A8&e=1&token="));
		String found = fetch(new URI(loaded(search)).toASCIIString());
		assertTrue(found, found.contains("周女士") && !found.contains("郑先生"));
		// The result and callback JSON makes the host call onPick with the result quoted as a
		// string argument.
		bridge(search).closeWindow("{\"result\":\"周女士\",\"callback\":\"onPick\"}");
		deliver(host, asked, search);
		assertEquals("javascript:onPick('周女士')", loaded(host));
	}
}
