package com.selsanor.common.visits;

import static com.selsanor.common.TestSupport.nextStarted;
import static com.selsanor.common.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.selsanor.common.R;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.SXBWebView;
import com.selsanor.common.view.TopBarView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Steps shared by the visit tests: the location fix, opening modules, dialogs, the camera. */
class Steps {

	/** The device has its SD card and reports this GPS fix ("GPS first" switched on, as in Setting). */
	static void fix(double lng, double lat) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		SP.getSpEdit(app).putInt("gps_switch", 2).commit();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lng);
		l.setLatitude(lat);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Opens a module the way the home page does: the bridge's newMode(id). */
	static <T extends Activity> T open(int module, Class<T> cls) throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		js(new SXBWebView(host), "newMode", "" + module);
		return start(cls);
	}

	/** Creates the next started activity of that class. */
	static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls, nextStarted(cls)).setup().get();
	}

	static void action(Activity a) {
		((TopBarView) a.findViewById(R.id.topbar)).getActionBtn().performClick();
	}

	static String topbarAction(Activity a) {
		return ((TopBarView) a.findViewById(R.id.topbar)).getActionBtn().getText().toString();
	}

	static ItemView row(Activity a, int id) {
		return (ItemView) a.findViewById(id);
	}

	/** Taps an ItemView row (its inner layout holds the click listener). */
	static void tap(Activity a, int id) {
		row(a, id).findViewById(R.id.relayout).performClick();
	}

	/** Waits for a dialog offering label and picks it. */
	static void pick(String label) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && shadowOf(d).getItems() != null
					&& Arrays.asList(shadowOf(d).getItems()).contains(label);
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(label));
		d.dismiss();
	}

	static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the list row whose data contains text. */
	static void tapRow(ListView lv, String text) {
		waitFor(() -> position(lv, text) >= 0);
		int p = position(lv, text);
		lv.performItemClick(null, p, 0);
	}

	static int position(ListView lv, String text) {
		for (int p = 0; p < lv.getCount(); p++) {
			Object item = lv.getItemAtPosition(p);
			if (item != null && item.toString().contains(text)) {
				return p;
			}
		}
		return -1;
	}

	/** Calls a method of the page bridge (window.jsObj) as the page would. */
	static void js(WebView w, String method, String... args) throws Exception {
		Object bridge = shadowOf(w).getJavascriptInterface("jsObj");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		// A page reaches only the methods marked for it (targetSdk 17 and later).
		org.junit.Assert.assertTrue(m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}

	static String url(WebView w) {
		return shadowOf(w).getLastLoadedUrl();
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A plain dark 600x800 photo. */
	static void photo(File f) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(20, 40, 80));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Answers the camera that a screen started: writes the photo to EXTRA_OUTPUT. */
	static void camera(Activity a) throws Exception {
		Intent cap;
		do {
			cap = shadowOf(a).getNextStartedActivityForResult().intent;
		} while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(cap.getAction()));
		android.net.Uri out = cap.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		photo(new File(out.getPath()));
		shadowOf(a).receiveResult(cap, Activity.RESULT_OK, new Intent());
	}
}
