package com.selsanor.common;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selsanor.common.activity.Login;
import com.selsanor.common.activity.MainTabsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared steps of the tests: the server replacement, waiting for the app, logging in. */
public class TestSupport {

	public static StubServer server() throws Exception {
		return StubServer.ensure();
	}

	/** Runs the main looper until cond holds (the app's tasks run on background threads). */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity that the app started, waiting for it; null if none of that class. */
	public static Intent nextStarted(Class<? extends Activity> cls) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Logs in through the Login screen; returns it once MainTabsActivity was started. */
	public static Login login(String mobile, String pwd) throws Exception {
		server();
		Login login = Robolectric.buildActivity(Login.class,
				new Intent().putExtra("isChangeAccount", true)).setup().get();
		((EditText) login.findViewById(R.id.edt_username)).setText(mobile);
		((EditText) login.findViewById(R.id.edt_psw)).setText(pwd);
		login.findViewById(R.id.btnSubmit).performClick();
		nextStarted(MainTabsActivity.class);
		return login;
	}
}
