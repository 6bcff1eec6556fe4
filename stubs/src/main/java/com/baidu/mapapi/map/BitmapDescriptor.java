/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (map renderer): the image of a marker, here
 * the drawable resource id it was made from.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
