/*
 * Stand-in for the Baidu map SDK's MarkerOptions (map renderer): a marker at a point with an icon;
 * nothing draws it, so neither is kept.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
