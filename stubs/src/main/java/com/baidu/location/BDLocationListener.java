/*
 * Stand-in for the Baidu location SDK's BDLocationListener (device location). Only the callback
 * that the app implements.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
