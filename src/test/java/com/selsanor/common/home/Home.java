package com.selsanor.common.home;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

	/**
	 * A table of the server's store. The server keeps its own JSON classes outside the sandbox, so
	 * they are reached by reflection and seen as java.util types.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> table(String name) {
		try {
			Object s = TestSupport.server();
			return (List<Map<String, Object>>) s.getClass().getMethod("table", String.class).invoke(s, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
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
		for (Map<String, Object> r : table(table)) {
			if (String.valueOf(value).equals(String.valueOf(r.get(field)))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Index keeps its floating window in a static field and removes it before adding the next one;
	 * Robolectric starts each test with a new window manager, so the field is cleared between tests.
	 */
	public static void resetFloatWindow() throws Exception {
		java.lang.reflect.Field f = com.selsanor.common.activity.Index.class.getDeclaredField("floatView");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The reply of a form posted to the server replacement. */
	public static String post(String url, String form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The body of a page of the server replacement. */
	public static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
