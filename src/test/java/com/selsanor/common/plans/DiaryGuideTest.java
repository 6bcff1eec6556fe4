/*
 * Drives the diary and guide modules, whose screens host web pages, using the shared steps of
 * `TestSupport` and `Plans`. In the diary test, the list's action makes the page run a script that
 * asks for a new window. The test extracts that link, opens it through the JavaScript bridge,
 * submits the form and closes the window, then checks that the list reloads once and shows the
 * entry. In the guide test, each tab switch finishes the current screen and starts the next, and
 * entries posted on the task and sales add pages must appear on their lists.
 */
package com.selsanor.common.plans;

import static com.selsanor.common.TestSupport.*;
import static com.selsanor.common.plans.Plans.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selsanor.common.AppTestRunner;
import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.activity.diary.DiaryList;
import com.selsanor.common.activity.guide.GuideInfo;
import com.selsanor.common.activity.guide.GuideKuCun;
import com.selsanor.common.activity.guide.GuideTask;
import com.selsanor.common.activity.guide.GuideXiaoLiang;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.MyTools;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.URLEncoder;

@RunWith(AppTestRunner.class)
public class DiaryGuideTest {

	@Test
	public void diaryEntryWrittenOnTheAddPageIsListed() throws Exception {
		TestSupport.login(STAFF, STAFF_PWD);
		DiaryList diary = openModule(10, DiaryList.class);
		String listUrl = loaded(diary);
		assertTrue(listUrl.contains("diary/list?&level=0&e=1&token="));
		String entry = "拜访三家门店-" + System.nanoTime();
		// The entry is absent before it is written, so its appearance later proves this submit
		// added it.
		assertFalse(fetch(listUrl).contains(entry));
		// the action asks the page to open the add page in a new window
		action(diary);
		String prefix = "javascript:window.jsObj.newWindow('";
		assertTrue(loaded(diary).startsWith(prefix));
		// The cut drops the prefix and the final two characters, the closing quote and bracket:
		// "javascript:window.jsObj.newWindow('X')" yields X.
		String link = loaded(diary).substring(prefix.length(), loaded(diary).length() - 2);
		assertTrue(link.contains("api/diary/addpage?e=1&token="));
		bridge(diary).newWindow(link);
		Intent addReq = TestSupport.nextStarted(MyWebViewActivity.class);
		assertEquals(link, addReq.getStringExtra(BaseWebViewActivity.EXTRA_URL));
		MyWebViewActivity add = open(MyWebViewActivity.class, addReq);
		// the page's form is sent; its reply closes the window and the list reloads
		assertTrue(submit(link, "content=" + URLEncoder.encode(entry, "UTF-8")).contains("closeWindow"));
		bridge(add).closeWindow("{\"refresh\":true}");
		// The reload count is taken before the add window's result is delivered, so exactly one
		// reload must follow it.
		int reloads = shadowOf(diary.getWebView()).getReloadInvocations();
		deliver(diary, addReq, add);
		assertEquals(reloads + 1, shadowOf(diary.getWebView()).getReloadInvocations());
		assertTrue(fetch(listUrl).contains(entry));
	}

	@Test
	public void guideTabsLoadTheirPagesAndAPostedTaskIsListed() throws Exception {
		TestSupport.login(STAFF, STAFF_PWD);
		GuideInfo info = openModule(21, GuideInfo.class);
		assertTrue(loaded(info).contains("guide/index?e=1&token="));
		assertTrue(fetch(loaded(info)).contains("张三"));

		GuideTask task = tab(info, R.id.radio_task, GuideTask.class);
		assertTrue(loaded(task).contains("events/listpage?mode=2&e=1&token="));
		action(task);
		assertEquals("events/addpage?mode=2", addPage());
		String entry = "新品试吃-" + System.nanoTime();
		// The full URL is built from the API path by `MyTools.getFullApi`.
		submit(MyTools.getFullApi(app(), "events/addpage?mode=2"), "content=" + URLEncoder.encode(entry, "UTF-8"));
		assertTrue(fetch(loaded(task)).contains(entry));

		GuideXiaoLiang sales = tab(task, R.id.radio_xiaoliang, GuideXiaoLiang.class);
		assertTrue(loaded(sales).contains("sales/listpage?mode=2&e=1&token="));
		action(sales);
		assertEquals("sales/addpage?mode=2", addPage());
		String product = "果汁-" + System.nanoTime();
		submit(MyTools.getFullApi(app(), "sales/addpage?mode=2"), "product=" + URLEncoder.encode(product, "UTF-8") + "&num=3&amount=30");
		assertTrue(fetch(loaded(sales)).contains(product));

		GuideKuCun stock = tab(sales, R.id.radio_kucun, GuideKuCun.class);
		assertTrue(loaded(stock).contains("stock/alarmindex?mode=2&ulevel=0&e=1&token="));
		assertTrue(fetch(loaded(stock)).contains("<p>张三</p>"));
		action(stock, 0);
		assertEquals("stock/alarmaddpage?mode=2&ulevel=0", addPage());
		// The last switch returns to the info tab, closing the stock screen.
		tab(stock, R.id.radio_info, GuideInfo.class);
	}

	/** A tab switch closes the current guide screen and opens the chosen one. */
	static <T extends Activity> T tab(Activity from, int radio, Class<T> cls) {
		from.findViewById(radio).performClick();
		assertTrue(from.isFinishing());
		return openStarted(cls);
	}

	/**
	 * Reads the API path that the next started web window was given.
	 */
	static String addPage() {
		return TestSupport.nextStarted(MyWebViewActivity.class).getStringExtra(BaseWebViewActivity.EXTRA_API);
	}
}
