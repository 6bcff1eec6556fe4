package com.selsanor.common.location;

/**
 * 定位参数
 * 
 */
public class SXBLocationOption {

	/** GPS、网络定位结果都可以出现。 */
	public static int TYPE_NET = 100001;

	/** 仅返回GPS定位结果 */
	public static int TYPE_GPS = 100002;

	/** 返回定位结果为GPS和网络定位中更精准的定位结果,该参数主要用于单次定位 */
	public static int TYPE_MIX = 100003;

	/**
	 * SXBLocationHelper reads only isOpenGps; type and isAllowCache are stored only. The TYPE_
	 * values here are separate from SXBLocation.TYPE_GPS and TYPE_NET, so the two sets must not be
	 * mixed.
	 */
	private int type;
	/**
	 * false unless set, and it applies only when an option object is passed.
	 */
	private boolean openGps = false;
	private boolean isAllowCache = false;

	/**
	 * 是否打开GPS定位<br>
	 * 定位以前需要设置此参数
	 * 
	 * @param openGps
	 */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * 设置定位返回类型：<br>
	 * {@link #TYPE_NET}
	 * {@link #TYPE_GPS}
	 * {@link #TYPE_MIX}
	 * 
	 * @param type
	 */
	public void setLocationType(int type) {
		this.type = type;
	}

	/**
	 * 设置是否使用缓存定位
	 * 
	 * @param isAllow
	 */
	public void setAllowCache(boolean isAllow) {
		this.isAllowCache = isAllow;
	}

	/**
	 * 获取定位返回类型
	 * 
	 * @return {@link #TYPE_NET} {@link #TYPE_GPS} {@link #TYPE_MIX}
	 */
	public int getType() {
		return type;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public boolean isAllowCache() {
		return isAllowCache;
	}
}
