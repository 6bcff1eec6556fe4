package com.selsanor.common.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.selsanor.common.data.DataProvider;
import com.selsanor.common.db.DBHelper;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.MyTools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Steps shared by the attendance tests. */
class Att {

	/** The app keeps its location cache and database helper across the tests of one JVM: start clean. */
	static void fresh() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SXBLocationHelper.getInstance(RuntimeEnvironment.getApplication()).getLocationAll().clear();
		Field db = DBHelper.class.getDeclaredField("db");
		db.setAccessible(true);
		db.set(null, null);
	}

	/** The host's fix: network (no address) or, with GPS first and no network, GPS (an address label). */
	static void fix(boolean gps, long time) {
		Location l = new Location(gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
		l.setLatitude(39.915);
		l.setLongitude(116.404);
		l.setTime(time);
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(lm).setLastKnownLocation(l.getProvider(), l);
		if (gps) {
			com.selsanor.common.util.SP.getSpEdit(RuntimeEnvironment.getApplication()).putInt("gps_switch", 2).commit();
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		}
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitToast(String text) {
		com.selsanor.common.TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The camera intent that the activity started. */
	static Intent camera(Activity a) {
		return startedForResult(a, MediaStore.ACTION_IMAGE_CAPTURE);
	}

	/** The next intent started for a result whose action or class is the given name. */
	static Intent startedForResult(Activity a, String name) {
		ShadowActivity.IntentForResult i;
		while ((i = shadowOf(a).getNextStartedActivityForResult()) != null) {
			if (name.equals(i.intent.getAction())
					|| i.intent.getComponent() != null && name.equals(i.intent.getComponent().getClassName())) {
				return i.intent;
			}
		}
		throw new AssertionError("not started: " + name);
	}

	static File output(Intent cam) {
		return new File(((android.net.Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	/** Answers the camera: writes a photo to its output file and returns it. */
	static byte[] takePhoto(Activity a, Intent cam) throws Exception {
		File out = output(cam);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 80, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		FileOutputStream fo = new FileOutputStream(out);
		fo.write(jpeg.toByteArray());
		fo.close();
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		idle();
		return jpeg.toByteArray();
	}

	static byte[] fetchBytes(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	static String fetch(String url) throws Exception {
		return new String(fetchBytes(url), StandardCharsets.UTF_8);
	}

	/** A page of the server for the logged-in user. */
	static String page(String api) throws Exception {
		return fetch(MyTools.getFullApi(RuntimeEnvironment.getApplication(), api));
	}

	static String server() {
		return DataProvider.SERVER_URL;
	}
}
