/*
 * Robolectric tests of the Login screen against the stub server. A known account stores its
 * session, a restart through Loading reuses the stored token, and a wrong password shows the
 * server's error and stays. Client checks refuse bad input before any request. The restart and
 * refusal tests compare server counters read before and after, so they rely on state the server
 * keeps between steps.
 */
package com.selsanor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.selsanor.common.activity.Loading;
import com.selsanor.common.activity.Login;
import com.selsanor.common.activity.MainTabsActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.SP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginTest {

	@Test
	public void knownAccountLogsInAndStoresTheSession() throws Exception {
		// TestSupport.login returns only after MainTabsActivity has started and the follow-up
		// answers have arrived, so the stored values are final here.
		SharedPreferences sp = SP.getSp(TestSupport.login("13800000002", "654321"));
		assertEquals("李经理", sp.getString("name", null));
		assertEquals(1, sp.getInt("level", 0));
		assertEquals("u1002", sp.getString("uid", null));
		assertFalse(sp.getString("token", "").isEmpty());
		assertEquals(TestSupport.server().base(), DataProvider.SERVER_URL);
		assertEquals(TestSupport.server().base(), sp.getString("api_url", null));
		// the password goes in the POST body, in no logged URL
		assertTrue(ShadowLog.getLogsForTag("DataRequestUtil").stream().anyMatch(l -> l.msg.equals("POST " + DataProvider.SERVER_URL + "user/login")));
		assertFalse(ShadowLog.getLogsForTag("DataRequestUtil").stream().anyMatch(l -> l.msg.contains("pwd=")));
	}

	@Test
	public void theLauncherLogsInAgainWithTheStoredSessionAndNoLoginRequest() throws Exception {
		SharedPreferences sp = SP.getSp(TestSupport.login("13800000001", "123456"));
		String token = sp.getString("token", null);
		int sessions = TestSupport.server().sessions.size();
		// Removing these lets the final wait see the launcher's own requests store them again.
		sp.edit().remove("chipset").remove("ctype").commit();
		Robolectric.setupActivity(Loading.class);
		Login login = TestSupport.openStarted(Login.class);
		TestSupport.nextStarted(MainTabsActivity.class);
		assertTrue(login.isFinishing());
		// An unchanged session count shows that no login request was made.
		assertEquals(sessions, TestSupport.server().sessions.size());
		assertEquals(token, sp.getString("token", null));
		// what the start asks the server for (chipset, upload mode) is answered before the next test
		TestSupport.waitFor(() -> sp.contains("chipset") && sp.contains("ctype"));
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
		TestSupport.server();
		Login login = submit("13800000001", "999999");
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		// The expected hint comes from the app's own mapping of errno 108, so the test does not
		// depend on its wording.
		assertEquals(com.selsanor.common.util.ErrorUtil.errnoToHint(108, login), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyAccountOrShortPasswordIsRefusedBeforeAnyRequest() throws Exception {
		int before = TestSupport.server().requests;
		Login login = submit("", "123456");
		// Read without waiting, since this check answers before any request.
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		// Five characters are refused, while six are accepted in the other tests.
		submit("13800000001", "12345");
		assertEquals("请检查密码位数", ShadowToast.getTextOfLatestToast());
		// The request count is unchanged: neither attempt reached the server.
		assertEquals(before, TestSupport.server().requests);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	private static Login submit(String mobile, String pwd) {
		// Uses the same intent extra as TestSupport.login.
		Login login = Robolectric.buildActivity(Login.class,
				new android.content.Intent().putExtra("isChangeAccount", true)).setup().get();
		((EditText) login.findViewById(R.id.edt_username)).setText(mobile);
		((EditText) login.findViewById(R.id.edt_psw)).setText(pwd);
		login.findViewById(R.id.btnSubmit).performClick();
		return login;
	}
}
