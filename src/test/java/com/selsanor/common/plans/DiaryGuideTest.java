package com.selsanor.common.plans;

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
		String listUrl = lastUrl(diary);
		assertTrue(listUrl.contains("diary/list?&level=0&e=1&token="));
		String entry = "拜访三家门店-" + System.nanoTime();
		assertFalse(fetch(listUrl).contains(entry));
		// the action asks the page to open the add page in a new window
		action(diary);
		String prefix = "javascript:window.jsObj.newWindow('";
		assertTrue(lastUrl(diary).startsWith(prefix));
		String link = lastUrl(diary).substring(prefix.length(), lastUrl(diary).length() - 2);
		assertTrue(link.contains("api/diary/addpage?e=1&token="));
		jsObj(diary).newWindow(link);
		Intent addReq = TestSupport.nextStarted(MyWebViewActivity.class);
		assertEquals(link, addReq.getStringExtra(BaseWebViewActivity.EXTRA_URL));
		MyWebViewActivity add = start(addReq, MyWebViewActivity.class);
		// the page's form is sent; its reply closes the window and the list reloads
		assertTrue(submit(fetch(link), "content=" + URLEncoder.encode(entry, "UTF-8")).contains("closeWindow"));
		jsObj(add).closeWindow("{\"refresh\":true}");
		int reloads = shadowOf(diary.getWebView()).getReloadInvocations();
		deliver(diary, addReq, add);
		assertEquals(reloads + 1, shadowOf(diary.getWebView()).getReloadInvocations());
		assertTrue(fetch(listUrl).contains(entry));
	}

	@Test
	public void guideTabsLoadTheirPagesAndAPostedTaskIsListed() throws Exception {
		TestSupport.login(STAFF, STAFF_PWD);
		GuideInfo info = openModule(21, GuideInfo.class);
		assertTrue(lastUrl(info).contains("guide/index?e=1&token="));
		assertTrue(fetch(lastUrl(info)).contains("张三"));

		GuideTask task = tab(info, R.id.radio_task, GuideTask.class);
		assertTrue(lastUrl(task).contains("events/listpage?mode=2&e=1&token="));
		action(task);
		assertEquals("events/addpage?mode=2", addPage());
		String entry = "新品试吃-" + System.nanoTime();
		String form = fetch(MyTools.getFullApi(app(), "events/addpage?mode=2"));
		submit(form, "content=" + URLEncoder.encode(entry, "UTF-8"));
		assertTrue(fetch(lastUrl(task)).contains(entry));

		GuideXiaoLiang sales = tab(task, R.id.radio_xiaoliang, GuideXiaoLiang.class);
		assertTrue(lastUrl(sales).contains("sales/listpage?mode=2&e=1&token="));
		action(sales);
		assertEquals("sales/addpage?mode=2", addPage());

		GuideKuCun stock = tab(sales, R.id.radio_kucun, GuideKuCun.class);
		assertTrue(lastUrl(stock).contains("stock/alarmindex?mode=2&ulevel=0&e=1&token="));
		action(stock);
		choose(0);
		assertEquals("stock/alarmaddpage?mode=2&ulevel=0", addPage());
		tab(stock, R.id.radio_info, GuideInfo.class);
	}

	/** A tab switch closes the current guide screen and opens the chosen one. */
	static <T extends Activity> T tab(Activity from, int radio, Class<T> cls) {
		from.findViewById(radio).performClick();
		assertTrue(from.isFinishing());
		return start(TestSupport.nextStarted(cls), cls);
	}

	static String addPage() {
		return TestSupport.nextStarted(MyWebViewActivity.class).getStringExtra(BaseWebViewActivity.EXTRA_API);
	}
}
