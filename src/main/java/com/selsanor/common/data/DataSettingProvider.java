/*
 * Four static methods each send a synchronous GET through DataRequestUtil to a path under
 * DataProvider.SERVER_URL, log the raw reply and parse it as JSON. A "ret" of 0 is read as a
 * server error: its "errno" is turned into a hint by ErrorUtil and logged. Any other "ret" is
 * logged as success. Parse failures are printed and swallowed. Every method returns null in every
 * case, so the outcome is visible only in the log.
 */
package com.selsanor.common.data;

import android.content.Context;

import com.selsanor.common.util.ErrorUtil;
import com.selsanor.common.util.MLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSettingProvider {

	static final String TAG = "DataSettingProvider";

	/**
	 * Unlike the other three methods, this one appends no path, so the request goes to SERVER_URL
	 * itself.
	 */
	public static String xxxx(Context ctx) {
		MLog.i(TAG, "调用接口:xxxx");

		String url = "" + DataProvider.SERVER_URL;

		// 同步
		String returnStr = DataRequestUtil.getInstance().get(url, ctx);
		// A null reply skips parsing and all logging except the call line above.
		if (returnStr != null) {
			MLog.i(TAG, "xxxx，获取到的数据是：" + returnStr);
			try {
				JSONObject jObject = new JSONObject(returnStr);
				// getInt throws JSONException when the key is missing or not numeric, and that is
				// handled by the catch below. For example, {"ret":0} with no "errno" logs the
				// failure line instead of a hint.
				if (jObject.getInt("ret") == 0) {
					int errno = jObject.getInt("errno");
					MLog.i(TAG, "xxxx，服务器返回错误：" + ErrorUtil.errnoToHint(errno, ctx));

				} else {
					MLog.i(TAG, "调用接口:xxxx成功");
				}
			} catch (JSONException e) {
				MLog.e(TAG, "调用接口:xxxx失败");
				e.printStackTrace();
			}

		}

		// The parsed object is discarded, so callers get null whether the call succeeded, failed
		// or got no reply.
		return null;
	}

	public static String storePhotoType(Context ctx) {
		MLog.i(TAG, "调用接口:storePhotoType");

		String url = DataProvider.SERVER_URL + "store/photo/type";
		// 同步
		String returnStr = DataRequestUtil.getInstance().get(url, ctx);
		if (returnStr != null) {
			MLog.i(TAG, "storePhotoType，获取到的数据是：" + returnStr);
			try {
				JSONObject jObject = new JSONObject(returnStr);
				if (jObject.getInt("ret") == 0) {
					int errno = jObject.getInt("errno");
					MLog.i(TAG, "storePhotoType，服务器返回错误：" + ErrorUtil.errnoToHint(errno, ctx));

				} else {
					MLog.i(TAG, "调用接口:storePhotoType成功");
				}
			} catch (JSONException e) {
				MLog.e(TAG, "调用接口:storePhotoType失败");
				e.printStackTrace();
			}
		}
		return null;
	}

	public static String clockRail(Context ctx) {
		MLog.i(TAG, "调用接口:clockRail");

		String url = DataProvider.SERVER_URL + "clock/rail";
		// 同步
		String returnStr = DataRequestUtil.getInstance().get(url, ctx);
		if (returnStr != null) {
			MLog.i(TAG, "clockRail，获取到的数据是：" + returnStr);
			try {
				JSONObject jObject = new JSONObject(returnStr);
				if (jObject.getInt("ret") == 0) {
					int errno = jObject.getInt("errno");
					MLog.i(TAG, "clockRail，服务器返回错误：" + ErrorUtil.errnoToHint(errno, ctx));

				} else {
					MLog.i(TAG, "调用接口:clockRail成功");

				}
			} catch (JSONException e) {
				MLog.e(TAG, "调用接口:clockRail失败");
				e.printStackTrace();
			}

		}

		return null;
	}

	public static String lvTypes(Context ctx) {
		MLog.i(TAG, "调用接口:lvTypes");

		String url = DataProvider.SERVER_URL + "lv/types";
		// 同步
		String returnStr = DataRequestUtil.getInstance().get(url, ctx);
		if (returnStr != null) {
			MLog.i(TAG, "lvTypes，获取到的数据是：" + returnStr);
			try {
				JSONObject jObject = new JSONObject(returnStr);
				if (jObject.getInt("ret") == 0) {
					int errno = jObject.getInt("errno");
					MLog.i(TAG, "lvTypes，服务器返回错误：" + ErrorUtil.errnoToHint(errno, ctx));

				} else {
					MLog.i(TAG, "调用接口:lvTypes成功");
				}
			} catch (JSONException e) {
				MLog.e(TAG, "调用接口:lvTypes失败");
				e.printStackTrace();
			}

		}

		return null;
	}

}
