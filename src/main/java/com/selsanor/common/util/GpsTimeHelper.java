/*
 * Takes one GPS fix and hands its latitude, longitude and fix time to a callback. getInstance
 * keeps one shared instance and stores the context in a static field that setOnReceiveTime and the
 * listener both read, so it must be called first. setOnReceiveTime saves the callback and
 * registers the listener with the GPS provider. The first location delivered invokes the callback
 * and then unregisters the listener.
 */
package com.selsanor.common.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 获得GPS时间的工具类，通过设置监听内部类获取
 */
public class GpsTimeHelper {

	/**
	 * Replaced on every getInstance call; the most recent context is the one used.
	 */
	private static Context ctx;
	private static GpsTimeHelper timeHelper;
	private GpsTimeCallBack mCallBack;
	LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			if (mCallBack != null) {
				mCallBack.onReceiveLocation(location.getLatitude(),
						location.getLongitude(), location.getTime());
			}
			LocationManager mgr = (LocationManager) ctx
					.getSystemService(Context.LOCATION_SERVICE);
			mgr.removeUpdates(locationListener);// 关闭监听
		}
	};

	private GpsTimeHelper() {

	}

	public static GpsTimeHelper getInstance(Context ctx) {
		GpsTimeHelper.ctx = ctx;
		if (timeHelper == null) {
			timeHelper = new GpsTimeHelper();
		}
		return timeHelper;
	}

	public void setOnReceiveTime(GpsTimeCallBack callBack) {
		mCallBack = callBack;
		// Acquire a reference to the system Location Manager
		LocationManager mgr = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);
		mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 1,
				locationListener);
	}

	public interface GpsTimeCallBack {
		public void onReceiveLocation(double lat, double lng, long time);
	}
}
