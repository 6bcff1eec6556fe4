/*
 * Stand-in for the JPush SDK's JPushInterface (push service). init() gives the install a
 * registration id (made once, kept in the stand-in's own preferences) and broadcasts it to the
 * app's receiver with ACTION_REGISTRATION_ID. setAliasAndTags() records the tags and answers
 * gotResult(0, ...) on the main thread. A pushed custom message reaches the app as a broadcast of
 * ACTION_MESSAGE_RECEIVED with EXTRA_MESSAGE (and EXTRA_EXTRA) to the app's package.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String PREFS = "jpush_stand_in";

	private static Set<String> tags = new HashSet<String>();

	public static void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String registrationId = sp.getString("registration_id", null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
			sp.edit().putString("registration_id", registrationId).commit();
		}
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		context.sendBroadcast(intent);
	}

	public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
			final TagAliasCallback callback) {
		tags = newTags == null ? new HashSet<String>() : new HashSet<String>(newTags);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.gotResult(0, newAlias, newTags);
				}
			}
		});
	}
}
