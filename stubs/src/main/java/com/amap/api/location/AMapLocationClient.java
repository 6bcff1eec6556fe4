/*
 * Stand-in for the AMap location SDK's AMapLocationClient (device location). startLocation()
 * reports the fix that the host holds: the last known location of Android's LocationManager, GPS
 * provider first when the option says so (type 1), else network provider first (type 5). No fix
 * gives error code ERROR_CODE_FAILURE_LOCATION. The result goes to the listener on the main
 * looper. Coordinates are passed on as the host gives them; no address is given.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void unRegisterLocationListener(AMapLocationListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void startLocation() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started || listener == null) {
					return;
				}
				listener.onLocationChanged(locate());
			}
		});
	}

	public void stopLocation() {
		started = false;
	}

	public void onDestroy() {
		started = false;
		listener = null;
	}

	private AMapLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String first = option.gpsFirst ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		String second = option.gpsFirst ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		Location fix = null;
		String provider = null;
		if (manager != null) {
			fix = lastKnown(manager, first);
			provider = first;
			if (fix == null) {
				fix = lastKnown(manager, second);
				provider = second;
			}
		}
		if (fix == null) {
			AMapLocation result = new AMapLocation("");
			result.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
			result.setTime(System.currentTimeMillis());
			return result;
		}
		AMapLocation result = new AMapLocation(fix);
		if (result.getTime() <= 0) {
			result.setTime(System.currentTimeMillis());
		}
		result.setLocationType(LocationManager.GPS_PROVIDER.equals(provider) ? AMapLocation.LOCATION_TYPE_GPS
				: AMapLocation.LOCATION_TYPE_NETWORK);
		return result;
	}

	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
