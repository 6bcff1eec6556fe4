/*
 * Groups map-view calls into one shared instance. initMyLocation turns on the my-location layer,
 * places the marker at a fixed coordinate and centres the camera there. updateMyLocation later
 * moves the marker and pans to a new point. The onPause, onResume and onDestroy methods pass the
 * host screen's lifecycle on to the view, and each does nothing when given a null view.
 */
package com.selsanor.common.util;

import android.content.Context;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

/**
 * 地图辅助类
 */
public class MapHelper {
    private static MapHelper mapHelper;

    /**
     * The instance is created on the first call and the same one is returned afterwards.
     */
    public static MapHelper getInstance() {
        if (mapHelper == null) {
            mapHelper = new MapHelper();
        }
        return mapHelper;
    }

    /**
     * 初始化我的位置
     * 
     * @param mapview
     */
    public void initMyLocation(MapView mapview) {
        if (mapview != null) {
            mapview.getMap().setMyLocationEnabled(true);
            MyLocationData locData = new MyLocationData.Builder().latitude(31.232735).longitude(121.479589).build();
            mapview.getMap().setMyLocationData(locData);

            // The camera jumps straight to the marker's coordinate at zoom level 13.
            MapStatusUpdate mapstatus = MapStatusUpdateFactory.newLatLngZoom(new LatLng(31.232735, 121.479589), 13);
            mapview.getMap().setMapStatus(mapstatus);

        }
    }

    /**
     * 我的位置定位
     * 
     * @param mapview
     * @param latitude
     * @param lontitude
     */
    public void updateMyLocation(MapView mapview, double latitude, double lontitude) {
        if (mapview != null) {
            MyLocationData locData = new MyLocationData.Builder().latitude(latitude).longitude(lontitude).build();
            mapview.getMap().setMyLocationData(locData);

            // newLatLng only re-centres and keeps the current zoom; animateMapStatus pans
            // smoothly, whereas initMyLocation jumps.
            MapStatusUpdate mapstatus = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, lontitude));
            mapview.getMap().animateMapStatus(mapstatus);

        }
    }

    public void setClockRail(Context ctx, MapView mapview) {
    }

    public void onPause(MapView mapview) {
        if (mapview != null) {
            mapview.onPause();
        }
    }

    public void onResume(MapView mapview) {
        if (mapview != null) {
            mapview.onResume();
            // Zoom buttons are hidden again on every resume.
            mapview.showZoomControls(false);
        }
    }

    public void onDestroy(MapView mapview) {
        if (mapview != null) {
            // The my-location layer is turned off before the view is destroyed, and only if the
            // view still has a map.
            if (mapview.getMap() != null) {
                mapview.getMap().setMyLocationEnabled(false);
            }
            mapview.onDestroy();
        }
    }

}
