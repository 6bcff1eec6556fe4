/*
 * Reports connectivity from the active network: whether one is connected, a coarse type label, and
 * a location-screen hint chosen from that label. All three go through the same active-network
 * lookup, so they agree at the moment of the call.
 */
package com.selsanor.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具类
 */
public class NetworkManager {

	/**
	 * 是否有可用网络
	 */
	public static boolean checkNet(Context ctx) {
		NetworkInfo info = getActiveNetworkInfo(ctx);
		// An active network that is still connecting counts as no network.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型
	 * 
	 * @return "null"（无网络）、"wifi"、"2g"、"3g"、"4g"
	 */
	public static String getCurrentNetType(Context ctx) {
		NetworkInfo info = getActiveNetworkInfo(ctx);
		if (info == null || !info.isConnected()) {
			// Returns the text "null", not a null reference, so callers can compare with equals.
			return "null";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Mobile subtypes are grouped by generation; anything not listed, including unknown
		// subtypes and non-mobile types other than Wi-Fi, falls to "4g".
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3g";
		default:
			// LTE及更新的移动网络、有线网络等
			return "4g";
		}
	}

	/**
	 * 按当前网络给出“正在获取地理位置”的提示
	 */
	public static String getLocationNetworkHint(Context ctx) {
		String netType = getCurrentNetType(ctx);
		if (netType.equals("wifi")) {
			return "(Wifi)正在获取地理位置...";
		} else if (netType.equals("2g")) {
			return "正在获取地理位置,2G网络较慢,请耐心等待或刷新......";
		} else if (netType.equals("3g")) {
			return "(3G网络)正在获取地理位置...";
		} else if (netType.equals("4g")) {
			return "(4G网络)正在获取地理位置...";
		}
		// Also the result for the "null" label, i.e. no connected network.
		return "当前无网络,请检查网络设置..";
	}

	private static NetworkInfo getActiveNetworkInfo(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated the same as no active network.
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}
}
