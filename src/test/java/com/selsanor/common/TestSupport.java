package com.selsanor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanor.common.activity.Index;
import com.selsanor.common.activity.Login;
import com.selsanor.common.activity.MainMenu;
import com.selsanor.common.activity.MainTabsActivity;
import com.selsanor.common.base.BaseWebViewActivity;
import com.selsanor.common.db.DBHelper;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.DateWidgetDayCell;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.SXBWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Shared steps of the tests: the server replacement, waiting for the app, logging in, the host's fix. */
public class TestSupport {

	public static final String STAFF = "13800000001", STAFF_PWD = "123456", MANAGER = "13800000002", MANAGER_PWD = "654321";

	public static StubServer server() throws Exception {
		return StubServer.ensure();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds (the app's tasks run on background threads). */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next activity that the app started, waiting for it; null if none of that class. */
	public static Intent nextStarted(Class<? extends Activity> cls) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The screen created from the intent, with what it posted run. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	/** The screen of that class that the app started next, created. */
	public static <T extends Activity> T openStarted(Class<T> cls) {
		return open(cls, nextStarted(cls));
	}

	/** Opens a module the way the module page does: the bridge's newMode(id). */
	public static <T extends Activity> T openModule(int id, Class<T> cls) throws Exception {
		js(open(MainMenu.class, null).getWebView(), "newMode", String.valueOf(id));
		return openStarted(cls);
	}

	/** Calls a method of the page bridge (window.jsObj) as the page would. */
	public static void js(WebView w, String method, String... args) throws Exception {
		Object bridge = shadowOf(w).getJavascriptInterface("jsObj");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		// A page reaches only the methods marked for it (targetSdk 17 and later).
		assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}

	/** The page bridge of a web screen. */
	public static SXBWebView.JsObj bridge(BaseWebViewActivity a) {
		return (SXBWebView.JsObj) shadowOf(a.getWebView()).getJavascriptInterface("jsObj");
	}

	public static String loaded(BaseWebViewActivity a) {
		return shadowOf(a.getWebView()).getLastLoadedUrl();
	}

	/** Hands the finished child's result back to the parent that started it with request. */
	public static void deliver(Activity parent, Intent request, Activity child) {
		idle();
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Taps the top bar's action, then the given entries of the menus that follow. */
	public static void action(Activity a, int... entries) {
		a.findViewById(R.id.tvAction).performClick();
		for (int e : entries) {
			choose(e);
		}
	}

	/** Picks an entry of the latest list dialog. */
	public static void choose(int which) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(which);
		d.dismiss();
	}

	/** Taps the list row whose data contains text, waiting for it. */
	public static void tapRow(ListView lv, String text) {
		waitFor(() -> position(lv, text) >= 0);
		lv.performItemClick(null, position(lv, text), 0);
	}

	/** The position of the list row whose data contains text, or -1. */
	public static int position(ListView lv, String text) {
		for (int p = 0; p < lv.getCount(); p++) {
			Object item = lv.getItemAtPosition(p);
			if (item != null && item.toString().contains(text)) {
				return p;
			}
		}
		return -1;
	}

	public static ItemView item(Activity a, int id) {
		return (ItemView) a.findViewById(id);
	}

	/** Taps the view (an ItemView row: its inner layout, which holds the click listener). */
	public static void tap(View v) {
		(v instanceof ItemView ? v.findViewById(R.id.relayout) : v).performClick();
	}

	public static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** The calendar cell of the day in the screen's month grid, or null. */
	public static DateWidgetDayCell cell(Activity a, Calendar day) {
		return cell(a.findViewById(R.id.layout_main_recview), day);
	}

	private static DateWidgetDayCell cell(View v, Calendar day) {
		if (v instanceof DateWidgetDayCell) {
			Calendar d = ((DateWidgetDayCell) v).getDate();
			return d.get(Calendar.YEAR) == day.get(Calendar.YEAR) && d.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
					? (DateWidgetDayCell) v : null;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			DateWidgetDayCell c = cell(((ViewGroup) v).getChildAt(i), day);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/** Steps the screen's month grid on to the next month that needs six Monday-first week rows; its 1st. */
	public static Calendar sixRowMonth(Activity a) {
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		do {
			a.findViewById(R.id.btn_next_month).performClick();
			month.add(Calendar.MONTH, 1);
		} while ((month.get(Calendar.DAY_OF_WEEK) + 5) % 7 + month.getActualMaximum(Calendar.DAY_OF_MONTH) <= 35);
		assertEquals(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月",
				((TextView) a.findViewById(R.id.Top_Date)).getText().toString());
		return month;
	}

	public static int bg(DateWidgetDayCell cell) {
		return ReflectionHelpers.getField(cell, "bgColor");
	}

	/**
	 * Logs in through the Login screen; returns it once MainTabsActivity was started and the log-in's
	 * follow-ups were answered, so that none reaches the server later in the test. Robolectric gives
	 * each test a new application, but the app's singletons live on: they start clean here.
	 */
	public static Login login(String mobile, String pwd) throws Exception {
		server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SXBLocationHelper.getInstance(app()).getLocationAll().clear();
		ReflectionHelpers.setStaticField(DBHelper.class, "db", null);
		ReflectionHelpers.setStaticField(Index.class, "floatView", null);
		Login login = Robolectric.buildActivity(Login.class,
				new Intent().putExtra("isChangeAccount", true)).setup().get();
		((EditText) login.findViewById(R.id.edt_username)).setText(mobile);
		((EditText) login.findViewById(R.id.edt_psw)).setText(pwd);
		login.findViewById(R.id.btnSubmit).performClick();
		nextStarted(MainTabsActivity.class);
		// chipset and upload mode are AsyncTasks, run one after another: a task queued behind them
		// ends after their answers; leave and shop photo types are stored when answered
		AsyncTask<Void, Void, Void> behind = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		SharedPreferences sp = SP.getSp(login);
		waitFor(() -> behind.getStatus() == AsyncTask.Status.FINISHED && sp.contains("leave_types")
				&& sp.contains("visitshop_phototype"));
		return login;
	}

	/**
	 * The host's location fix, as the location stand-ins read it: by network, or by GPS with "GPS
	 * first" on and no network (with a network the app sends a GPS fix to an outside geocoder).
	 * The SD card is there and the app's cache of earlier fixes is emptied. Returns the fix itself.
	 */
	public static Location fix(boolean gps, double lng, double lat) {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SXBLocationHelper.getInstance(app()).getLocationAll().clear();
		Location l = new Location(gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
		l.setLongitude(lng);
		l.setLatitude(lat);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(l.getProvider(), true);
		shadowOf(lm).setLastKnownLocation(l.getProvider(), l);
		if (gps) {
			SP.getSpEdit(app()).putInt("gps_switch", 2).commit();
			shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		return l;
	}

	/** The next intent started for a result whose action or class is the given name. */
	public static Intent startedForResult(Activity a, String name) {
		ShadowActivity.IntentForResult i;
		while ((i = shadowOf(a).getNextStartedActivityForResult()) != null) {
			if (name.equals(i.intent.getAction())
					|| i.intent.getComponent() != null && name.equals(i.intent.getComponent().getClassName())) {
				return i.intent;
			}
		}
		throw new AssertionError("not started: " + name);
	}

	/** The camera intent that the screen started. */
	public static Intent camera(Activity a) {
		return startedForResult(a, MediaStore.ACTION_IMAGE_CAPTURE);
	}

	public static File output(Intent camera) {
		return new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	/** Answers the camera: writes a small photo to its output file; returns what was written. */
	public static byte[] takePhoto(Activity a, Intent camera) throws Exception {
		File out = output(camera);
		writeJpeg(out);
		byte[] jpeg = Files.readAllBytes(out.toPath());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		idle();
		return jpeg;
	}

	/** A small photo file. */
	public static void writeJpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	/** A page of the server replacement for the logged-in user (an api as the app names it). */
	public static String page(String api) throws Exception {
		return fetch(MyTools.getFullApi(app(), api));
	}

	/** The body of a page of the server replacement. */
	public static String fetch(String url) throws Exception {
		return new String(fetchBytes(url), StandardCharsets.UTF_8);
	}

	public static byte[] fetchBytes(String url) throws Exception {
		return http(url, null);
	}

	/** The reply of a form posted to the server replacement. */
	public static String post(String url, String form) throws Exception {
		return new String(http(url, form), StandardCharsets.UTF_8);
	}

	/** Posts the page's form: its hidden fields and the given inputs, to its action. */
	public static String submit(String pageUrl, String inputs) throws Exception {
		String page = fetch(pageUrl);
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
		assertTrue(action.find());
		StringBuilder body = new StringBuilder(inputs);
		Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
		while (hidden.find()) {
			body.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
		}
		return post(new URL(new URL(pageUrl), action.group(1)).toString(), body.toString());
	}

	static byte[] http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * A table of the server's store. The server keeps its own JSON classes outside the sandbox, so
	 * they are reached by reflection and seen as java.util types.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> table(String name) {
		try {
			Object s = server();
			return (List<Map<String, Object>>) s.getClass().getMethod("table", String.class).invoke(s, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
