package com.selsanor.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selsanor.common.AppTestRunner;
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
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.SXBWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The web modules opened through the page bridge, and the pages the server answers. */
@RunWith(AppTestRunner.class)
public class WebModulesTest {

	/** A web screen built from the intent the app started. */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The page bridge of a web screen. */
	static SXBWebView.JsObj bridge(BaseWebViewActivity act) {
		return (SXBWebView.JsObj) shadowOf(act.getWebView()).getJavascriptInterface("jsObj");
	}

	static String loaded(BaseWebViewActivity act) {
		return shadowOf(act.getWebView()).getLastLoadedUrl();
	}

	static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void eachWebModuleOpensThroughTheBridgeAndLoadsTheUsersPage() throws Exception {
		TestSupport.login("13800000001", "123456");
		MyWebViewActivity host = open(MyWebViewActivity.class, new Intent());
		String token = SP.getSp(host).getString("token", "");
		String base = TestSupport.server().base();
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
			bridge(host).newMode(String.valueOf(m[0]));
			BaseWebViewActivity module = open(cls, TestSupport.nextStarted(cls));
			String url = loaded(module);
			assertTrue(url, url.startsWith(base + m[2] + "?") && url.contains("token=" + token));
			String page = fetch(url);
			assertTrue(m[2] + page, page.contains("张三") && page.contains((String) m[3]));
			assertFalse(m[2] + page, page.contains((String) m[4]));
		}
		// the same address without a session is refused
		assertTrue(fetch(base + "vip/indexpage?e=1&token=none").contains("\"errno\":101"));
	}
}
