package com.selsanor.common.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.selsanor.common.TestSupport;

/** Shared steps of the home tests. */
public class Home {

	/** A web view that keeps every address loaded into it (the page calls go through loadUrl). */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		public final List<String> urls = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			urls.add(url);
			super.loadUrl(url);
		}
	}

	/** A row for a table of the server's store, from JSON text. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> row(String json) throws Exception {
		Class<?> c = TestSupport.server().getClass().getClassLoader().loadClass("com.alibaba.fastjson.JSON");
		return (Map<String, Object>) c.getMethod("parseObject", String.class).invoke(null, json);
	}

	/** The row of the server's table whose field has the value. */
	public static Map<String, Object> find(String table, String field, Object value) {
		for (Map<String, Object> r : TestSupport.table(table)) {
			if (String.valueOf(value).equals(String.valueOf(r.get(field)))) {
				return r;
			}
		}
		return null;
	}

	/** Whether the action has receivers, each registered for the app's own broadcasts alone. */
	public static boolean ownBroadcastsOnly(String action) {
		List<ShadowApplication.Wrapper> found = new ArrayList<ShadowApplication.Wrapper>();
		for (ShadowApplication.Wrapper w : shadowOf(TestSupport.app()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(action)) {
				found.add(w);
			}
		}
		return !found.isEmpty() && found.stream().allMatch(w -> (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
	}
}
