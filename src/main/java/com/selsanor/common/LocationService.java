package com.selsanor.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import com.selsanor.common.activity.Index;
import com.selsanor.common.base.BaseActivity;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.location.SXBLocation;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.util.LocCacheUtil;
import com.selsanor.common.util.LocCommandHelper;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.SP;

import java.util.HashMap;

/**
 * 后台定位上报服务<br>
 * 按服务器下发的间隔（user/rintv，单位秒）定位并上报位置（user/loc），上报成功后记录SP
 * last_upload_time并发送广播 {@link Index#ACTION_UPLOAD_LOC_TIME}。<br>
 * SP is_have_all_exit为true（已退出）时停止服务；temp_stop_upload_loc为2时暂停上报；
 * chipset为1的芯片在定位上报期间保持唤醒。
 */
public class LocationService extends Service {

	static final String TAG = "LocationService";

	/** 默认上报间隔（秒） */
	private static final int DEFAULT_INTERVAL = 300;

	/** 单次定位上报最长保持唤醒时间（毫秒） */
	private static final long WAKE_LOCK_TIMEOUT = 60 * 1000L;

	private Handler handler;
	private int interval = DEFAULT_INTERVAL;
	private boolean isUploadStarted = false;
	/** 已发起定位，等待定位结果用于上报 */
	private boolean isWaitingLocation = false;
	private BroadcastReceiver locationReceiver;
	private PowerManager.WakeLock wakeLock;

	private final Runnable uploadRunnable = new Runnable() {

		@Override
		public void run() {
			handler.postDelayed(this, interval * 1000L);
			requestUpload();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
		locationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (!isWaitingLocation) {
					return;
				}
				isWaitingLocation = false;
				SXBLocation location = (SXBLocation) intent.getSerializableExtra(SXBLocationHelper.EXTRA_SXBLOCATION);
				if (location == null) {
					releaseWakeLock();
					return;
				}
				if (location.getRetCodeSXB() == SXBLocation.TYPE_GPS || location.getRetCodeSXB() == SXBLocation.TYPE_NET) {
					uploadLocation(location);
				} else {
					// 定位失败
					LocCacheUtil.getInstance(LocationService.this).writeError(LocCacheUtil.ERROR_LOCATION,
							location.getRetCodeSXB(), location.getRetCode());
					releaseWakeLock();
				}
			}
		};
		BaseActivity.registerOwnReceiver(this, locationReceiver, new IntentFilter(SXBLocationHelper.ACTION_LOCATION_RECIVER));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int command = intent == null ? 0 : intent.getIntExtra(LocCommandHelper.EXTRA_COMMAND, 0);
		MLog.i(TAG, "onStartCommand：" + command);

		if (SP.getSp(this).getBoolean("is_have_all_exit", false)) {
			stopSelf();
			return START_NOT_STICKY;
		}

		if (!isUploadStarted) {
			isUploadStarted = true;
			startUpload();
		}
		if (command == LocCommandHelper.CMD_UPLOAD_NOW) {
			requestUpload();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(uploadRunnable);
		if (locationReceiver != null) {
			unregisterReceiver(locationReceiver);
		}
		releaseWakeLock();
		super.onDestroy();
	}

	/**
	 * 获取上报间隔，然后定时上报
	 */
	private void startUpload() {
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				return DataProvider.userRintv(LocationService.this);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				if (result != null && result.get("intv") != null && (Integer) result.get("intv") > 0) {
					interval = (Integer) result.get("intv");
				}
				MLog.i(TAG, "上报间隔：" + interval + "秒");
				handler.removeCallbacks(uploadRunnable);
				handler.postDelayed(uploadRunnable, interval * 1000L);
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 发起定位，定位结果返回后上报
	 */
	private void requestUpload() {
		if (SP.getSp(this).getBoolean("is_have_all_exit", false)) {
			stopSelf();
			return;
		}
		// 暂停上报：2为开，1为关
		if (SP.getSp(this).getInt("temp_stop_upload_loc", 1) == 2) {
			MLog.i(TAG, "暂停上报位置");
			return;
		}
		acquireWakeLock();
		isWaitingLocation = true;
		LocCommandHelper.getInstance().start(this, LocCommandHelper.CMD_LOCATION_ONCE);
	}

	private void uploadLocation(final SXBLocation location) {
		final int battery = getBatteryLevel();
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				return DataProvider.userLoc(LocationService.this, location.getCityCode(), location.getLngLatStr(),
						location.getAddress(), battery, location.getRetCodeSXB(), (int) location.getSpeed(),
						(int) location.getAccuracy());
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				if (result != null) {
					long time = result.get("time") == null ? 0 : (Long) result.get("time");
					if (time <= 0) {
						time = System.currentTimeMillis();
					}
					SP.getSpEdit(LocationService.this).putLong("last_upload_time", time).commit();
					sendBroadcast(new Intent(Index.ACTION_UPLOAD_LOC_TIME));
				} else {
					// 上报失败
					LocCacheUtil.getInstance(LocationService.this).writeError(LocCacheUtil.ERROR_UPLOAD,
							location.getRetCodeSXB(), 0);
				}
				releaseWakeLock();
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 电量百分比，取不到时为-1
	 */
	private int getBatteryLevel() {
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return -1;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level < 0 || scale <= 0) {
			return -1;
		}
		return level * 100 / scale;
	}

	/**
	 * 需要唤醒的芯片（SP chipset为1）定位上报期间保持CPU唤醒
	 */
	private void acquireWakeLock() {
		if (SP.getSp(this).getInt("chipset", 0) != 1) {
			return;
		}
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire(WAKE_LOCK_TIMEOUT);
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
