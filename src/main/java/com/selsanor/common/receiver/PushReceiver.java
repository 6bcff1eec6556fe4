package com.selsanor.common.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.MyApplication;
import com.selsanor.common.R;
import com.selsanor.common.activity.MainTabsActivity;
import com.selsanor.common.activity.Message;
import com.selsanor.common.bean.PushBean;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MLog;

import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送接收<br>
 * 注册成功：保存RegistrationID（登录时上报）；<br>
 * 自定义消息：解析为 {@link PushBean}，回执（push/callback），通知栏显示，并通知主界面显示新消息红点。
 */
public class PushReceiver extends BroadcastReceiver {

	static final String TAG = "PushReceiver";

	private static final String CHANNEL_ID = "push";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			MLog.i(TAG, "RegistrationID：" + regId);
			MyApplication.JPUSH_RegistrationID = regId;
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			MLog.i(TAG, "收到推送消息：" + message);
			PushBean pb = DataProvider.getPushBean(message);
			if (pb != null) {
				Context ctx = context.getApplicationContext();
				pushCallback(ctx, pb);
				showNotification(ctx, pb);

				Intent msgIntent = new Intent(MainTabsActivity.ACTION_MSG_CHANGED);
				msgIntent.putExtra("isShowRedPoint", true);
				ctx.sendBroadcast(msgIntent);
			}
		}
	}

	/**
	 * 推送回执
	 */
	private void pushCallback(final Context ctx, final PushBean pb) {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				return DataProvider.pushCallback(ctx, pb.getType(), pb.getId());
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				MLog.i(TAG, "推送回执：" + (result != null));
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 通知栏显示消息，点击打开消息列表
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(Context ctx, PushBean pb) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = ctx.getString(R.string.app_name);

		Intent intent = new Intent(ctx, Message.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pi = PendingIntent.getActivity(ctx, pb.getId(), intent, flags);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(ctx, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(ctx);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(pb.getBody())
				.setWhen(pb.getTime() > 0 ? pb.getTime() : System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(pi);
		nm.notify(pb.getId(), builder.build());
	}
}
