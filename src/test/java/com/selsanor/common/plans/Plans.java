package com.selsanor.common.plans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.MainMenu;
import com.selsanor.common.adapter.MyBaseAdapter;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.SXBWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Steps shared by the tests of plans, forms, diary and guide. */
class Plans {

	static final String STAFF = "13800000001", STAFF_PWD = "123456", MANAGER = "13800000002", MANAGER_PWD = "654321";

	/** Opens a module the way the module page does: the bridge's newMode(id). */
	static <T extends Activity> T openModule(int id, Class<T> cls) {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		jsObj(menu).newMode(String.valueOf(id));
		return start(TestSupport.nextStarted(cls), cls);
	}

	static <T extends Activity> T start(Intent intent, Class<T> cls) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static SXBWebView.JsObj jsObj(BaseWebViewActivity a) {
		return (SXBWebView.JsObj) shadowOf(a.getWebView()).getJavascriptInterface("jsObj");
	}

	static String lastUrl(BaseWebViewActivity a) {
		return shadowOf(a.getWebView()).getLastLoadedUrl();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the finished child's result back to the parent that started it with request. */
	static void deliver(Activity parent, Intent request, Activity child) {
		idle();
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void action(BaseActivity a) {
		a.getTopbar().getActionBtn().performClick();
	}

	/** Picks an entry of the latest list dialog. */
	static void choose(int which) {
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(which);
		d.dismiss();
	}

	static ItemView item(Activity a, int id) {
		return (ItemView) a.findViewById(id);
	}

	static void tap(ItemView v) {
		v.findViewById(R.id.relayout).performClick();
	}

	static MyBaseAdapter adapter(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.listview);
		return lv.getAdapter() instanceof HeaderViewListAdapter
				? (MyBaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()
				: (MyBaseAdapter) lv.getAdapter();
	}

	static ArrayList<HashMap<String, Object>> rows(Activity a) {
		return adapter(a).getListData();
	}

	/** Taps row i of the screen's list (below the pull-to-refresh header). */
	static void tapRow(Activity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.listview);
		lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
	}

	static <T extends View> List<T> find(View root, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		if (cls.isInstance(root)) {
			out.add(cls.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) root).getChildAt(i), cls));
			}
		}
		return out;
	}

	static String fetch(String url) throws Exception {
		return http(url, null);
	}

	/** Submits the page's form (its action and hidden fields) with the given fields added. */
	static String submit(String page, String fields) throws Exception {
		Matcher action = Pattern.compile("action=\"/?([^\"]+)\"").matcher(page);
		action.find();
		StringBuilder body = new StringBuilder(fields);
		Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
		while (hidden.find()) {
			body.append('&').append(hidden.group(1)).append('=').append(hidden.group(2));
		}
		return http(TestSupport.server().base() + action.group(1), body.toString());
	}

	static String http(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(bytes(in), StandardCharsets.UTF_8);
		}
	}

	static byte[] bytes(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
