/*
 * Stand-in for the Baidu map SDK's OverlayOptions (map renderer): the description of something
 * drawn over the map (BaiduMap.addOverlay).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
