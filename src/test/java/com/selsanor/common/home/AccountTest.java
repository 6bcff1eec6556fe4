/*
 * Robolectric tests of the settings and account screens against the test server. Quitting depends
 * on the user's duty state and quit_mode: on duty it is refused, mode 2 confirms in a dialog and
 * closes the open screens, mode 1 is refused without a request, and mode 3 quits at once. Other
 * tests cover the options menu's unbind by password and change of account, the GPS switch, log
 * upload, category update and clear items, and the message and password-change pages. Where a test
 * changes a server row through Home.find, it removes that change again afterwards.
 */
package com.selsanor.common.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.selsanor.common.AppTestRunner;
import com.selsanor.common.CommonValue;
import com.selsanor.common.LocationService;
import com.selsanor.common.R;
import com.selsanor.common.TestSupport;
import com.selsanor.common.activity.Index;
import com.selsanor.common.activity.Login;
import com.selsanor.common.activity.Message;
import com.selsanor.common.activity.MyWebViewActivity;
import com.selsanor.common.activity.Setting;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.receiver.MyDeviceAdminReceiver;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.SP;
import com.selsanor.common.view.ItemView;
import com.selsanor.common.view.SXBWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class AccountTest {

	/**
	 * With quit_mode 2, confirming the exit dialog must finish Index and Setting, set
	 * is_have_all_exit and stop LocationService.
	 */
	@Test
	public void quitByModeAsksTheServerAndClosesTheScreens() throws Exception {
		TestSupport.login("13800000001", "123456");
		Home.find("users", "mobile", "13800000001").remove("onduty"); // off duty, whatever ran before
		Index index = Robolectric.buildActivity(Index.class).setup().get();
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals(2, SP.getSp(setting).getInt("quit_mode", 0));
		// The close-all action must have receivers, each registered as not exported.
		assertTrue(Home.ownBroadcastsOnly(BaseActivity.ACTION_COLSE_ACTIVITY));
		setting.findViewById(R.id.btn_exit).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> index.isFinishing());
		assertTrue(setting.isFinishing());
		assertTrue(SP.getSp(setting).getBoolean("is_have_all_exit", false));
		assertEquals(LocationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * On duty, exit gives a toast and the screen stays; mode 1 is refused with an unchanged
	 * request counter; mode 3 finishes at once and sets is_have_all_exit.
	 */
	@Test
	public void quitIsRefusedOnDutyAndByModeOneAndImmediateByModeThree() throws Exception {
		TestSupport.login("13800000001", "123456");
		Map<String, Object> me = Home.find("users", "mobile", "13800000001");
		me.put("onduty", true);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		// The finally removes onduty even if the wait fails, so the other tests see the user off
		// duty.
		try {
			setting.findViewById(R.id.btn_exit).performClick();
			TestSupport.waitToast("当前为上班状态，无法退出，请在下班考勤以后进行退出。");
		} finally {
			me.remove("onduty");
		}
		assertFalse(setting.isFinishing());
		SP.getSpEdit(setting).putInt("quit_mode", 1).commit();
		int requests = TestSupport.server().requests;
		setting.findViewById(R.id.btn_exit).performClick();
		assertEquals("当前状态，无法退出。", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, TestSupport.server().requests);
		SP.getSpEdit(setting).putInt("quit_mode", 3).commit();
		setting.findViewById(R.id.btn_exit).performClick();
		assertTrue(setting.isFinishing());
		assertTrue(SP.getSp(setting).getBoolean("is_have_all_exit", false));
	}

	/**
	 * With the device admin made active, menu item 2 asks for a password: 123456 gets the error
	 * toast and keeps the admin, while 777777 unbinds it. Item 1 then starts Login for a change of
	 * account and finishes Setting.
	 */
	@Test
	public void optionsMenuChangesAccountAndUnbindsWithThePassword() throws Exception {
		TestSupport.login("13800000001", "123456");
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		DevicePolicyManager dpm = (DevicePolicyManager) setting.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(setting, MyDeviceAdminReceiver.class);
		shadowOf(dpm).setActiveAdmin(admin);
		for (String pwd : new String[] { "123456", "777777" }) {
			shadowOf(setting).clickMenuItem(2);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(pwd);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSupport.idle();
			assertEquals(pwd.equals("777777") ? "解除绑定成功" : "密码输入错误", ShadowToast.getTextOfLatestToast());
			// The admin stays active exactly when the password was refused.
			assertEquals(!pwd.equals("777777"), dpm.isAdminActive(admin));
		}
		shadowOf(setting).clickMenuItem(1);
		assertTrue(TestSupport.nextStarted(Login.class).getBooleanExtra("isChangeAccount", false));
		assertTrue(setting.isFinishing());
	}

	/**
	 * Each press of the GPS switch's button toggles gps_switch, first to 2 and then to 1.
	 */
	@Test
	public void settingSwitchesGpsUploadsTheLogAndUpdatesCategories() throws Exception {
		TestSupport.login("13800000002", "654321");
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		ItemView gps = setting.findViewById(R.id.itemview_gpsswitch);
		gps.getRightButton().performClick();
		assertEquals(2, SP.getSp(setting).getInt("gps_switch", 0));
		gps.getRightButton().performClick();
		assertEquals(1, SP.getSp(setting).getInt("gps_switch", 0));

		// nanoTime makes the log line unique, so the newest user_logs row can be matched to this
		// upload.
		String line = "locerr,51,167," + System.nanoTime();
		MLog.printLogFile(line);
		TestSupport.tap(setting, R.id.itemview_uploadLog);
		TestSupport.waitToast("错误日志上报成功");
		String sent = String.valueOf(TestSupport.table("user_logs").get(TestSupport.table("user_logs").size() - 1).get("content"));
		assertTrue(sent.contains("手机号码：13800000002") && sent.contains(line));
		// The local log file at LOG_PATH must be gone after a successful upload.
		assertFalse(new File(CommonValue.LOG_PATH).exists());

		// object_category is removed first, so it is the category update that writes it back with
		// the expected entry.
		SP.getSpEdit(setting).remove("object_category").commit();
		TestSupport.tap(setting, R.id.itemview_update_category);
		TestSupport.waitFor(() -> SP.getSp(setting).getString("object_category", "").contains("便利店"));
		TestSupport.tap(setting, R.id.itemview_clear);
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Message loads msglistview for this user only, and its action reloads the web view once. The
	 * password page opened from Index is then checked on the server with a wrong old password and
	 * a too-short new one.
	 */
	@Test
	public void messagePageListsTheUsersMessagesAndPasswordPageChecksTheInput() throws Exception {
		TestSupport.login("13800000001", "123456");
		Message message = Robolectric.buildActivity(Message.class).setup().get();
		SXBWebView web = message.findViewById(R.id.mWebView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(TestSupport.server().base() + "msg/msglistview"));
		String page = TestSupport.fetch(url);
		assertTrue(page.contains("欢迎使用") && !page.contains("审批提醒"));
		message.getTopbar().getActionBtn().performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		Index index = Robolectric.buildActivity(Index.class).setup().get();
		index.getWindow().getDecorView().findViewById(R.id.llChangePSW).performClick();
		Intent pwd = TestSupport.nextStarted(MyWebViewActivity.class);
		assertEquals("user/pwdchange", pwd.getStringExtra("extra_api"));
		// The stored token is sent as a form field on both the GET and the POSTs to
		// user/pwdchange.
		String token = "token=" + SP.getSp(index).getString("token", "");
		String base = TestSupport.server().base() + "user/pwdchange";
		assertTrue(TestSupport.fetch(base + "?" + token).contains("name=\"oldpwd\""));
		assertTrue(TestSupport.post(base, token + "&oldpwd=000000&newpwd=1234567&newpwd2=1234567").contains("原密码错误"));
		assertTrue(TestSupport.post(base, token + "&oldpwd=123456&newpwd=123&newpwd2=123").contains("新密码至少6位"));
	}
}
