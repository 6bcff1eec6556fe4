/*
 * Covers push registration and message handling, the version upgrade path, and a few screens that
 * no test flow otherwise reaches. The push test initialises JPush and idles before logging in,
 * then expects the user's row to hold the app's registration id and the pushed tags. It then sends
 * a message broadcast and checks both the server acknowledgement and the posted notification. The
 * version test puts a newer version row on the server only for as long as each step needs it.
 * `tags` reads the tag set recorded on `JPushInterface`.
 */
package com.selsanor.common.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.selsanor.common.AppTestRunner;
import com.selsanor.common.MyApplication;
import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.ChangePassWord;
import com.selsanor.common.activity.Index;
import com.selsanor.common.activity.NewWindowActivity;
import com.selsanor.common.activity.Test;
import com.selsanor.common.activity.UpdateVerByUrl;
import com.selsanor.common.activity.contacts.ContactsDeptActivity;
import com.selsanor.common.activity.contacts.ContactsDetailActivity;
import com.selsanor.common.activity.contacts.ContactsUserActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.SP;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

@RunWith(AppTestRunner.class)
public class PushVersionTest {

	@org.junit.Test
	public void pushedMessageIsAcknowledgedAndTheRegistrationIdAndTagsGoToTheServer() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Initialisation and idling come before login, and the check below then expects the user
		// row's jpushid to equal the app's stored registration id.
		JPushInterface.init(app);
		TestSupport.idle();
		TestSupport.login("13800000002", "654321");
		assertEquals(MyApplication.JPUSH_RegistrationID, Home.find("users", "mobile", "13800000002").get("jpushid"));
		// The tags arrive asynchronously, so the test waits for one before checking the other.
		TestSupport.waitFor(() -> tags().contains("c1"));
		assertTrue(tags().contains("d11"));

		// A remainder of 1e8 is at most 99,999,999, which fits in an int, and the nanoTime source
		// makes the id unique per run for both the ack lookup and the notification lookup.
		int id = (int) (System.nanoTime() % 100000000);
		// as JPush sends it: a broadcast to the app's package, which the manifest's PushReceiver takes
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName()).putExtra(
				JPushInterface.EXTRA_MESSAGE, "{\"type\":2,\"body\":\"您有新的审批\",\"extra\":\"\",\"time\":1700000000,\"id\":" + id + "}"));
		TestSupport.idle();
		TestSupport.waitFor(() -> Home.find("push_acks", "id", id) != null);
		Map<String, Object> ack = Home.find("push_acks", "id", id);
		// The acknowledgement carries the uuid of the user who logged in above.
		assertEquals("u1002", ack.get("uuid"));
		assertEquals(2, ack.get("type"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the message id, with the message body as its content
		// text.
		assertEquals("您有新的审批", shadowOf(shadowOf(nm).getNotification(id)).getContentText());
	}

	@org.junit.Test
	public void aNewerVersionOnTheServerStartsTheDownload() throws Exception {
		TestSupport.login("13800000001", "123456");
		// For example, a remainder of 4821 gives version "1.4821".
		String ver = "1." + System.nanoTime() % 100000;
		Map<String, Object> row = Home.row("{\"ver\":\"" + ver + "\"}");
		// The row exists only while Index starts, and the finally block removes it so other tests
		// never see a newer version.
		TestSupport.table("versions").add(row);
		Intent update;
		try {
			Robolectric.buildActivity(Index.class).setup();
			// Starting Index with a newer version on the server must start the update screen.
			update = TestSupport.nextStarted(UpdateVerByUrl.class);
		} finally {
			TestSupport.table("versions").remove(row);
		}
		assertEquals(ver, update.getStringExtra("versionname"));
		UpdateVerByUrl screen = Robolectric.buildActivity(UpdateVerByUrl.class, update).setup().get();
		// a device with another browser and not the stock one
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName other = new ComponentName("org.example.browser", "org.example.browser.Main");
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addDataScheme("http");
		// The filter makes the other browser match `http` VIEW intents in the default category.
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(other, view);
		screen.findViewById(R.id.iv_update).performClick();
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The click opens the download URL for the new version in a browser.
		assertEquals(DataProvider.SERVER_URL + "download/app?ver=" + ver, browser.getDataString());
		// The row is added again for the fetch, since the download answers for this version, and
		// removed in the finally block.
		TestSupport.table("versions").add(row);
		try {
			assertEquals("sxb package " + ver, TestSupport.fetch(browser.getDataString()));
		} finally {
			TestSupport.table("versions").remove(row);
		}
	}

	@org.junit.Test
	public void screensThatNothingStartsOpen() throws Exception {
		TestSupport.login("13800000001", "123456");
		ChangePassWord pwd = Robolectric.buildActivity(ChangePassWord.class).setup().get();
		assertEquals("https://account.example/password?token=" + SP.getSp(pwd).getString("token", "") + "&e=1",
				shadowOf((WebView) pwd.findViewById(R.id.webview)).getLastLoadedUrl());
		Test test = Robolectric.buildActivity(Test.class).setup().get();
		test.findViewById(R.id.btn1).performClick();
		Intent window = TestSupport.nextStarted(NewWindowActivity.class);
		NewWindowActivity newWindow = Robolectric.buildActivity(NewWindowActivity.class, window).setup().get();
		// The button on the Test screen opens a new window, which loads the address given in its
		// intent.
		assertEquals("http://www.baidu.com/", shadowOf((WebView) newWindow.findViewById(R.id.mWebView)).getLastLoadedUrl());
		// These three screens have no assertions, so the test passes as long as creating them does
		// not throw.
		Robolectric.buildActivity(ContactsDeptActivity.class).setup();
		Robolectric.buildActivity(ContactsUserActivity.class).setup();
		Robolectric.buildActivity(ContactsDetailActivity.class).setup();
	}

	/** The tags that the app last set on the push stand-in. */
	static Set<String> tags() {
		// The static `tags` field is read by reflection.
		return ReflectionHelpers.getStaticField(JPushInterface.class, "tags");
	}
}
