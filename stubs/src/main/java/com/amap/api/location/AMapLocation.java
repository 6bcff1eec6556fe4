/*
 * Stand-in for the AMap location SDK's AMapLocation (device location): one result of
 * AMapLocationClient, a Location with an error code (0 = fix) and a location type (1 = GPS,
 * 5 = network). The host gives no address, so getAddress() stays "" unless set.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public static final int LOCATION_SUCCESS = 0;
	/** no fix from any provider */
	public static final int ERROR_CODE_FAILURE_LOCATION = 13;

	public static final int LOCATION_TYPE_GPS = 1;
	public static final int LOCATION_TYPE_NETWORK = 5;

	private int errorCode = LOCATION_SUCCESS;
	private int locationType;
	private String address = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getLocationType() {
		return locationType;
	}

	public void setLocationType(int locationType) {
		this.locationType = locationType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
