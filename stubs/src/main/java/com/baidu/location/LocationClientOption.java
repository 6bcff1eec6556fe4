/*
 * Stand-in for the Baidu location SDK's LocationClientOption (device location). Keeps the
 * settings that the app makes; LocationClient reads whether GPS may be used.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType;
	boolean isNeedAddress;
	boolean isDisableCache;
	boolean openGps = false;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void disableCache(boolean disable) {
		this.isDisableCache = disable;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
