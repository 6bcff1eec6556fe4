/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate (map renderer): a change of the map's centre
 * and/or zoom, made by MapStatusUpdateFactory and applied by BaiduMap.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	/** null: keep the centre */
	final LatLng target;
	/** NaN: keep the zoom */
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
