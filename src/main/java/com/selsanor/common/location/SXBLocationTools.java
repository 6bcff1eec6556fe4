package com.selsanor.common.location;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 定位结果转换：百度、高德定位结果转为 {@link SXBLocation}<br>
 * retCodeSXB：61 GPS定位结果，161 网络定位结果，其他为定位失败；retCode：0成功，失败时为SDK错误码
 */
public class SXBLocationTools {

	/**
	 * 百度定位结果转换
	 * 
	 * @param bdLocation
	 * @return
	 */
	public static SXBLocation baidu2Location(BDLocation bdLocation) {
		SXBLocation location = new SXBLocation();
		location.setTypeMap(SXBLocation.MAP_TYPE_BAIDU);
		location.setTimeLocal(System.currentTimeMillis());

		int locType = bdLocation.getLocType();
		location.setRetCodeSXB(locType);
		if (locType == SXBLocation.TYPE_GPS || locType == SXBLocation.TYPE_NET) {
			location.setRetCode(0);
			location.setLatitude(bdLocation.getLatitude());
			location.setLongitude(bdLocation.getLongitude());
			location.setLngLatStr(bdLocation.getLongitude() + "," + bdLocation.getLatitude());
			location.setAccuracy(bdLocation.getRadius());
			location.setSpeed(bdLocation.getSpeed());
			if (bdLocation.getAddrStr() != null) {
				location.setAddress(bdLocation.getAddrStr());
			}
			location.setTime(parseTime(bdLocation.getTime()));
		} else {
			location.setRetCode(locType);
			location.setTime(location.getTimeLocal());
		}
		return location;
	}

	/**
	 * 高德定位结果转换
	 * 
	 * @param aMapLocation
	 * @return
	 */
	public static SXBLocation amap2Location(AMapLocation aMapLocation) {
		SXBLocation location = new SXBLocation();
		location.setTypeMap(SXBLocation.MAP_TYPE_AMAP);
		location.setTimeLocal(System.currentTimeMillis());

		if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
			location.setRetCode(0);
			location.setRetCodeSXB(aMapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_GPS ? SXBLocation.TYPE_GPS
					: SXBLocation.TYPE_NET);
			location.setLatitude(aMapLocation.getLatitude());
			location.setLongitude(aMapLocation.getLongitude());
			location.setLngLatStr(aMapLocation.getLongitude() + "," + aMapLocation.getLatitude());
			location.setAccuracy(aMapLocation.getAccuracy());
			location.setSpeed(aMapLocation.getSpeed());
			if (aMapLocation.getAddress() != null) {
				location.setAddress(aMapLocation.getAddress());
			}
			location.setTime(aMapLocation.getTime());
		} else {
			location.setRetCode(aMapLocation.getErrorCode());
			location.setRetCodeSXB(0);
			location.setTime(location.getTimeLocal());
		}
		return location;
	}

	/**
	 * 百度定位时间（yyyy-MM-dd HH:mm:ss）转为毫秒，无法解析时取本地时间
	 */
	private static long parseTime(String time) {
		if (time != null) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return System.currentTimeMillis();
	}
}
