/*
 * Exercises the location features end to end under Robolectric: the collect screen's map, the
 * LocationService upload command, the query pages and the map screen. `setUp` gives each test a
 * fresh fix of the host, so a wait that compares the map's latitude with `lat` can only pass on
 * this test's fix and not on one left by an earlier test. Every test logs in first. `uploadNow` is
 * the single way the tests trigger an upload. `located` reads back the point the app placed on the
 * map.
 */
package com.selsanor.common.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.selsanor.common.AppTestRunner;
import com.selsanor.common.CommonValue;
import com.selsanor.common.LocationService;
import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.Index;
import com.selsanor.common.activity.LocCollect;
import com.selsanor.common.activity.LocQuery;
import com.selsanor.common.activity.MyMap;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.LocCacheUtil;
import com.selsanor.common.util.LocCommandHelper;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.MyTools;
import com.selsanor.common.util.SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(AppTestRunner.class)
@Config(shadows = Home.RecordingWebView.class)
public class LocationTest {

	private double lat, lng;

	@Before
	public void setUp() throws Exception {
		// a new fix of the host for each test (network provider: no address)
		lat = 39.9 + System.nanoTime() % 100000 / 1e7;
		lng = 116.4 + System.nanoTime() % 100000 / 1e7;
		// The fix takes longitude before latitude.
		TestSupport.fix(false, lng, lat);
	}

	@Test
	public void aFixOfTheHostReachesTheOpenScreenAndAnUploadSetsTheLastUploadTime() throws Exception {
		TestSupport.login("13800000001", "123456");
		LocCollect collect = Robolectric.buildActivity(LocCollect.class).setup().get();
		BaiduMap map = ((MapView) collect.findViewById(R.id.bmapView)).getMap();
		// The latitude is compared with `==` and the longitude with delta 0, so the fix must reach
		// the map without rounding. The null check is needed because `located` returns null until
		// the app sets a point.
		TestSupport.waitFor(() -> located(map) != null && located(map).latitude == lat);
		assertEquals(lng, located(map).longitude, 0);

		Index index = Robolectric.buildActivity(Index.class).setup().get();
		// the server's interval (user/rintv) is read as the service starts: 60 s, not the app's default 300
		Map<String, Object> db = ReflectionHelpers.getField(TestSupport.server(), "db");
		// `put` returns the previous value, which the finally block writes back so later tests see
		// the server's usual interval.
		Object interval = db.put("loc_interval", 60);
		try {
			uploadNow();
			// The log line carries the interval the service read from the server, which proves the
			// service used 60 and not its own default.
			TestSupport.waitFor(() -> ShadowLog.getLogsForTag("LocationService").stream().anyMatch(l -> l.msg.equals("上报间隔：60秒")));
		} finally {
			db.put("loc_interval", interval);
		}
		// Reading with a default of 0 means any positive value shows that an upload was recorded.
		TestSupport.waitFor(() -> SP.getSp(index).getLong("last_upload_time", 0) > 0);
		// the screens and the service take fixes (and the home page its upload time) from the app alone
		assertTrue(Home.ownBroadcastsOnly(SXBLocationHelper.ACTION_LOCATION_RECIVER));
		assertTrue(Home.ownBroadcastsOnly(Index.ACTION_UPLOAD_LOC_TIME));
		// The expected script call is built from the stored upload time, formatted by
		// `MyTools.formatTime2`, so the test does not hard-code the display format.
		String shown = "javascript:indexLastupdate('" + MyTools.formatTime2(SP.getSp(index).getLong("last_upload_time", 0)) + "')";
		// `RecordingWebView` is registered as a shadow on the class, so the home page's WebView
		// keeps every URL it loads.
		List<String> urls = ((Home.RecordingWebView) Shadow.extract(index.findViewById(R.id.mWebView))).urls;
		TestSupport.waitFor(() -> urls.contains(shown));
		String loc = SXBLocationHelper.getInstance(index).getLngLatStrLast();
		// The newest row of the locations table must hold the same string the helper produced for
		// its last fix.
		assertEquals(loc, TestSupport.table("locations").get(TestSupport.table("locations").size() - 1).get("loc"));

		// then again after the server's interval, not before
		int uploads = TestSupport.table("locations").size();
		// Advancing the main looper clock by 59 s must add no row, which shows the next upload
		// waits for the full 60 s interval.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(uploads, TestSupport.table("locations").size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One more second reaches 60 s. The wait is needed because the row appears only after the
		// upload completes.
		TestSupport.waitFor(() -> TestSupport.table("locations").size() > uploads);

		LocQuery query = Robolectric.buildActivity(LocQuery.class).setup().get();
		String token = SP.getSp(query).getString("token", "");
		// The query screen loads the map page with the stored token and `e=1`.
		assertEquals(TestSupport.server().base() + "H5/smap?e=1&token=" + token,
				shadowOf((WebView) query.findViewById(R.id.mWebview)).getLastLoadedUrl());
		assertTrue(TestSupport.fetch(TestSupport.server().base() + "H5/smap?e=1&token=" + token).contains("张三："));
		// The track page must list the uploaded location in parentheses.
		assertTrue(TestSupport.fetch(TestSupport.server().base() + "H5/strack?e=1&token=" + token).contains("(" + loc + ")"));
	}

	@Test
	public void aFailedFixIsRecordedAndNothingIsUploaded() throws Exception {
		TestSupport.login("13800000001", "123456");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With no last known network location, the upload finds no fix.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		// Deleting the log file first means `readLogFile` only shows entries written by this test.
		new File(CommonValue.LOG_PATH).delete();
		uploadNow();
		// `String.valueOf` turns a null log into the text "null", so the check fails instead of
		// throwing while the file is missing.
		TestSupport.waitFor(() -> String.valueOf(MLog.readLogFile()).contains("locerr," + LocCacheUtil.ERROR_LOCATION + ","));
		// The upload time keeps its default of 0, so nothing was uploaded.
		assertEquals(0, SP.getSp(RuntimeEnvironment.getApplication()).getLong("last_upload_time", 0));
	}

	private static void uploadNow() {
		// Each call builds a new service instance, creates it and runs `onStartCommand` with flags
		// 0 and start id 1, carrying the upload-now command.
		Robolectric.buildService(LocationService.class,
				new Intent().putExtra(LocCommandHelper.EXTRA_COMMAND, LocCommandHelper.CMD_UPLOAD_NOW)).create().startCommand(0, 1);
	}

	@Test
	public void aNewClientIsCollectedAndListed() throws Exception {
		TestSupport.login("13800000001", "123456");
		LocCollect collect = Robolectric.buildActivity(LocCollect.class).setup().get();
		BaiduMap map = ((MapView) collect.findViewById(R.id.bmapView)).getMap();
		TestSupport.waitFor(() -> located(map) != null && located(map).latitude == lat);
		// The nanoTime suffix keeps the name unique across runs, so `Home.find` returns only this
		// test's row.
		String name = "新客户" + System.nanoTime();
		((EditText) collect.findViewById(R.id.edt_describe)).setText(name);
		TestSupport.tap(collect, R.id.itemview_select_type);
		// The second entry of the type chooser is picked, and the catid check below expects 2 for
		// it.
		TestSupport.choose(1);
		// The collect mode is written to preferences before submitting, so the submit reads mode
		// 1.
		SP.getSpEdit(collect).putInt("collectmode", 1).commit();
		collect.findViewById(R.id.btn_submit_loc).performClick();
		TestSupport.waitToast("采集成功");
		Map<String, Object> row = Home.find("objects", "obname", name);
		assertEquals(2, row.get("catid"));
		assertEquals("u1001", row.get("creator"));
		assertEquals(SXBLocationHelper.getInstance(collect).getLngLatStrLast(), row.get("loc"));
		// After a successful collection the description field is cleared.
		assertEquals("", ((EditText) collect.findViewById(R.id.edt_describe)).getText().toString());
		// The new client's info page is opened with the obid of the stored row.
		assertEquals("object/infofill?obid=" + row.get("obid"), TestSupport.nextStarted(MyWebViewActivity.class).getStringExtra("extra_api"));

		String token = "token=" + SP.getSp(collect).getString("token", "");
		TestSupport.post(TestSupport.server().base() + "object/infofill", token + "&obid=" + row.get("obid") + "&contact=周先生&phone=010-1&addr=东城区");
		// The row map returned by `Home.find` reflects the server's update after the post.
		assertEquals("周先生", row.get("contact"));
		collect.getTopbar().getActionBtn().performClick();
		// The top bar's action button opens the client list.
		assertEquals("object/clientlist", TestSupport.nextStarted(MyWebViewActivity.class).getStringExtra("extra_api"));
		assertTrue(TestSupport.fetch(TestSupport.server().base() + "object/clientlist?" + token).contains(name));
	}

	@Test
	public void mapShowsOnePointOrTwoMarkers() throws Exception {
		TestSupport.login("13800000001", "123456");
		MyMap one = Robolectric.buildActivity(MyMap.class, new Intent().putExtra("flag", "ObjectDetail")
				.putExtra("loc", "116.41,39.92").putExtra("addr", "王府井")).setup().get();
		BaiduMap map = ((MapView) one.findViewById(R.id.bmapView)).getMap();
		assertEquals(39.92, located(map).latitude, 0);
		assertEquals(116.41, ReflectionHelpers.<LatLng>getField(map, "center").longitude, 0);
		MyMap two = Robolectric.buildActivity(MyMap.class, new Intent().putExtra("flag", "ArguApprovalDetail")
				.putExtra("o_loc", "116.40,39.91").putExtra("o_addr", "公司").putExtra("c_loc", "116.42,39.93")
				.putExtra("c_addr", "打卡处")).setup().get();
		map = ((MapView) two.findViewById(R.id.bmapView)).getMap();
		// With two locations the map holds two overlays and centres on `c_loc`, whose latitude is
		// 39.93.
		assertEquals(2, ReflectionHelpers.<List<?>>getField(map, "overlays").size());
		assertEquals(39.93, ReflectionHelpers.<LatLng>getField(map, "center").latitude, 0);
	}

	/** The "my location" point that the app last set on the map stand-in. */
	static MyLocationData located(BaiduMap map) {
		// The field is read by reflection and is null until the app sets a location.
		return ReflectionHelpers.getField(map, "myLocationData");
	}
}
