/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate (map renderer): a change of the map's centre
 * (the zoom is not kept), made by MapStatusUpdateFactory and applied by BaiduMap.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	/** null: keep the centre */
	final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
