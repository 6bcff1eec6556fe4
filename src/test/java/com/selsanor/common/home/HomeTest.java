/*
 * Robolectric tests of the home screens, run with a RecordingWebView shadow that keeps every
 * loaded URL. Index loads its asset page and then pushes the user's name and four stored JSON
 * blocks through javascript: calls. The side menu and top bar start their screens, and the module
 * page's bridge opens an activity for each of 27 parsed modes. The message dot follows an unread
 * message and is checked again after five minutes, and a stale token sends the user back to Login.
 */
package com.selsanor.common.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selsanor.common.AppTestRunner;
import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.Index;
import com.selsanor.common.activity.Login;
import com.selsanor.common.activity.MainMenu;
import com.selsanor.common.activity.MainTabsActivity;
import com.selsanor.common.activity.Setting;
import com.selsanor.common.activity.offline.OfflineClockSignList;
import com.selsanor.common.activity.visitfork.VisitForkList;
import com.selsanor.common.bean.ModeBean;
import com.selsanor.common.data.DataParse;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.TopBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * The RecordingWebView shadow lets the test look up every javascript: call made through loadUrl,
 * not only the last one.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Home.RecordingWebView.class)
public class HomeTest {

	@Test
	public void homePageGetsTheNameAndTheStoredConfig() throws Exception {
		TestSupport.login("13800000001", "123456");
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		WebView web = index.findViewById(R.id.mWebView);
		List<String> urls = ((Home.RecordingWebView) Shadow.extract(web)).urls;
		assertEquals("file:///android_asset/index.html", urls.get(0));
		// The test fires onProgressChanged with 100 itself; the javascript: calls checked below
		// follow from it.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		SharedPreferences sp = SP.getSp(index);
		assertTrue(urls.contains("javascript:indexName('张三')"));
		String data = new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8);
		// Each pair is a JS function and the stored key it is fed from (inde_shortcut as it
		// stands). The stored value must equal the app section of stubs/data.json, compared after
		// parsing so key order does not matter.
		for (String[] f : new String[][] { { "indexSlider", "index_slider" }, { "indexShortcut", "inde_shortcut" },
				{ "indexCategory", "index_category" }, { "indexMsgupdate", "index_msgupdate" } }) {
			assertTrue(urls.contains("javascript:" + f[0] + "('" + sp.getString(f[1], null) + "')"));
			assertEquals(JSON.parseObject(data).getJSONObject("app").get(f[0]), JSON.parse(sp.getString(f[1], null)));
		}
	}

	@Test
	public void sideMenuAndTopBarOpenTheirScreens() throws Exception {
		TestSupport.login("13800000001", "123456");
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		ViewGroup content = index.findViewById(android.R.id.content);
		// The side menu is the content view's last child: it starts GONE, the back button shows
		// it, and the check-version item hides it again.
		View menu = content.getChildAt(content.getChildCount() - 1);
		assertEquals(View.GONE, menu.getVisibility());
		((TopBarView) index.findViewById(R.id.rlTop)).getBackBtn().performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals("张三", ((TextView) menu.findViewById(R.id.tvName)).getText().toString());
		menu.findViewById(R.id.llCheckver).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		menu.findViewById(R.id.llRelogin).performClick();
		assertTrue(TestSupport.nextStarted(Login.class).getBooleanExtra("isChangeAccount", false));
		menu.findViewById(R.id.llOfflinedata).performClick();
		TestSupport.nextStarted(OfflineClockSignList.class);
		((TopBarView) index.findViewById(R.id.rlTop)).getActionBtn().performClick();
		TestSupport.nextStarted(Setting.class);
	}

	@Test
	public void theBridgeOpensEveryModuleOfTheModulePage() throws Exception {
		TestSupport.login("13800000001", "123456");
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		SXBWebView web = menu.findViewById(R.id.mWebView);
		assertEquals("file:///android_asset/item.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals("javascript:itemCatgory('" + SP.getSp(menu).getString("item_catgory", "") + "')",
				shadowOf(web).getLastLoadedUrl());
		// The bridge object lets the test call newMode as the page would; each mode's id must
		// start that mode's activity.
		SXBWebView.JsObj js = TestSupport.bridge(menu);
		List<ModeBean> modes = DataParse.modeParse(menu);
		assertEquals(27, modes.size());
		for (ModeBean mode : modes) {
			js.newMode(String.valueOf(mode.getId()));
			TestSupport.nextStarted(mode.getActivity().asSubclass(android.app.Activity.class));
		}
		// a user of the fork visit form (form 1) has its module, 16
		TestSupport.login("13800000003", "111111");
		TestSupport.bridge(Robolectric.buildActivity(MainMenu.class).setup().get()).newMode("16");
		TestSupport.nextStarted(VisitForkList.class);
	}

	@Test
	public void checkInfoShowsTheNewMessageDotAndRunsAgainAfterFiveMinutes() throws Exception {
		TestSupport.login("13800000002", "654321");
		// An unread (status 0) message for u1002 is added to the server table, with an id of
		// nanoTime modulo 100000000, which keeps it below 100000000.
		Map<String, Object> msg = Home.row("{\"id\":" + System.nanoTime() % 100000000
				+ ",\"to\":\"u1002\",\"title\":\"新通知\",\"body\":\"请查收\",\"sender\":\"系统\",\"sendtime\":1700000000,\"status\":0}");
		TestSupport.table("messages").add(msg);
		try {
			MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class).setup().get();
			ImageView ivMsg = tabs.findViewById(R.id.ivMsg);
			ActivityController<Index> index = Robolectric.buildActivity(Index.class).setup();
			TestSupport.waitFor(() -> resId(ivMsg) == R.drawable.index_bottom_btn_msg_normal_with_newmsg);
			ivMsg.performClick();
			tabs.findViewById(R.id.ivIndex).performClick();
			index.pause().resume();
			// The sleep and idle let any work started by the resume finish before the icon is
			// read.
			Thread.sleep(1500);
			TestSupport.idle();
			assertEquals(R.drawable.index_bottom_btn_msg_normal, resId(ivMsg));
			// five minutes later (the clock of the check is the host's own)
			java.lang.reflect.Field last = Index.class.getDeclaredField("checkLoginOrMsgTime");
			last.setAccessible(true);
			// 300001 ms is one past five minutes (5 × 60000 = 300000), so the next resume finds
			// the last check due and shows the dot again.
			last.setLong(index.get(), System.currentTimeMillis() - 300001L);
			index.pause().resume();
			TestSupport.waitFor(() -> resId(ivMsg) == R.drawable.index_bottom_btn_msg_normal_with_newmsg);
		} finally {
			// Setting status to 1 in the finally stops this message from counting as unread in
			// later tests.
			msg.put("status", 1);
		}
	}

	private static int resId(ImageView v) {
		// The resource id the ImageView's current drawable was created from, read through its
		// shadow.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * A second login leaves the first token stale. With the stale token put back, opening Index
	 * must start Login for a change of account and finish.
	 */
	@Test
	public void checkInfoWithNeedLoginSendsTheUserBackToLogin() throws Exception {
		Login first = TestSupport.login("13800000001", "123456");
		String stale = SP.getSp(first).getString("token", null);
		TestSupport.login("13800000001", "123456");
		// Read after the second login, this is the newer token; setting the password to its own
		// value keeps 123456 valid for other tests.
		String page = TestSupport.post(TestSupport.server().base() + "user/pwdchange", "token="
				+ SP.getSp(first).getString("token", null) + "&oldpwd=123456&newpwd=123456&newpwd2=123456");
		assertTrue(page.contains("密码已修改"));
		SP.getSpEdit(first).putString("token", stale).commit();
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		Intent login = TestSupport.nextStarted(Login.class);
		assertTrue(login.getBooleanExtra("isChangeAccount", false));
		assertTrue(index.isFinishing());
	}
}
