/*
 * Stand-in for the Baidu location SDK's LocationClient (device location). start() reports the fix
 * that the host holds: the last known location of Android's LocationManager, from the GPS
 * provider when the option opens GPS (loc type 61), else from the network provider (loc type
 * 161). No fix gives loc type 167. The result goes to the registered listeners on the main
 * looper. Coordinates are passed on as the host gives them; when the option asks for an address,
 * it is the one that the host's Geocoder gives for the fix (none when it has none).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		int type = BDLocation.TypeServerError;
		if (manager != null) {
			if (option.openGps) {
				fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
				type = BDLocation.TypeGpsLocation;
			}
			if (fix == null) {
				fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
				type = BDLocation.TypeNetWorkLocation;
			}
		}
		if (fix == null) {
			result.setLocType(BDLocation.TypeServerError);
			return result;
		}
		result.setLocType(type);
		result.setLatitude(fix.getLatitude());
		result.setLongitude(fix.getLongitude());
		result.setRadius(fix.getAccuracy());
		result.setSpeed(fix.getSpeed());
		long time = fix.getTime() > 0 ? fix.getTime() : System.currentTimeMillis();
		result.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)));
		if (option.isNeedAddress) {
			result.setAddrStr(address(fix));
		}
		return result;
	}

	/** The host geocoder's address of the fix, its lines joined; null when it has none. */
	private String address(Location fix) {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found == null || found.isEmpty() || found.get(0).getMaxAddressLineIndex() < 0) {
				return null;
			}
			StringBuilder b = new StringBuilder();
			for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++) {
				b.append(found.get(0).getAddressLine(i));
			}
			return b.toString();
		} catch (IOException e) {
			return null;
		}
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
