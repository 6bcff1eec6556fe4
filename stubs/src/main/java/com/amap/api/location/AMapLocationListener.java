/*
 * Stand-in for the AMap location SDK's AMapLocationListener (device location). Only the callback
 * that the app implements.
 */
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
