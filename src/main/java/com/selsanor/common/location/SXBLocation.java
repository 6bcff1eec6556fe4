/*
 * Serializable value object holding one location result, whether it came from the Baidu SDK or the
 * AMap SDK, so SXBLocationHelper can put it in a broadcast Intent extra. retCodeSXB carries the
 * result kind that the helper compares with TYPE_GPS and TYPE_NET to decide whether to cache the
 * result and whether to reverse-geocode it. timeLocal is the device time the helper reads to
 * resend a recent cached fix.
 */
package com.selsanor.common.location;

import java.io.Serializable;

public class SXBLocation implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 百度地图定位SDK
	 */
	public final static int MAP_TYPE_BAIDU = 1001;
	/**
	 * 高德地图定位SDK
	 */
	public final static int MAP_TYPE_AMAP = 2002;

	/** GPS定位结果 */
	public final static int TYPE_GPS = 61;

	/** 网络定位结果 */
	public final static int TYPE_NET = 161;

	/**
	 * 经度
	 */
	private double longitude;

	/**
	 * 纬度
	 */
	private double latitude;

	/**
	 * 经纬度，格式化字符串类型
	 */
	private String lngLatStr;

	/**
	 * Defaults to empty rather than null. A GPS result whose address stays empty is sent by the
	 * helper to reverse geocoding.
	 */
	private String address = ""; // 地址信息

	/**
	 * Empty by default, like address, so string operations on an unset value do not meet null.
	 */
	private String cityCode = "";

	/**
	 * 返回码，0表示成功，建议使用sdk提供的错误码
	 */
	private int retCode;

	/**
	 * 返回码，61表示GPS定位结果,161表示网络定位结果
	 */
	private int retCodeSXB;

	/**
	 * 精度
	 */
	private float accuracy;

	/**
	 * 定位速度
	 */
	private float speed;

	/**
	 * SDK返回定位(UTC时间)
	 */
	private long time;

	/**
	 * Defaults to the Baidu constant, so an object whose SDK type was never set reports Baidu.
	 */
	private int typeMap = MAP_TYPE_BAIDU;

	/**
	 * 本地时间
	 */
	private long timeLocal;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getLngLatStr() {
		return lngLatStr;
	}

	public void setLngLatStr(String lngLatStr) {
		this.lngLatStr = lngLatStr;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public int getRetCodeSXB() {
		return retCodeSXB;
	}

	public void setRetCodeSXB(int retCodeSXB) {
		this.retCodeSXB = retCodeSXB;
	}

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * 获取SDK类型
	 * 
	 * @return
	 */
	public int getTypeMap() {
		return typeMap;
	}

	public void setTypeMap(int typeMap) {
		this.typeMap = typeMap;
	}

	/**
	 * 获取本地时间
	 * 
	 * @return
	 */
	public long getTimeLocal() {
		// If this was never set it stays 0, so the helper's elapsed time (now minus 0) is far
		// beyond its 3-second window and the cached fix is not reused.
		return timeLocal;
	}

	/**
	 * 设置本地时间，建议使用 {@link System#currentTimeMillis()}
	 * 
	 * @param timeLocal
	 */
	public void setTimeLocal(long timeLocal) {
		this.timeLocal = timeLocal;
	}

}
