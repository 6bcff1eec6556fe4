/*
 * Formats a location error as one comma-separated line whose last field is whether a network was
 * available at that moment, and passes it to MLog.e and MLog.printLogFile.
 */
package com.selsanor.common.util;

import android.content.Context;

/**
 * 定位错误记录<br>
 * 错误写入本地日志文件（CommonValue.LOG_PATH），随“上传错误日志”一起上报。<br>
 * 每条记录：locerr,错误类型,参数1,参数2,网络(1有/0无)
 */
public class LocCacheUtil {

	static final String TAG = "LocCacheUtil";

	/** 定位失败，参数：retCodeSXB, retCode */
	public static final int ERROR_LOCATION = 51;
	/** 位置上报失败，参数：retCodeSXB, 0 */
	public static final int ERROR_UPLOAD = 52;
	/** 定位服务未运行，参数：0, 0 */
	public static final int ERROR_SERVICE_NOT_RUNNING = 53;

	private static LocCacheUtil locCacheUtil;
	private Context ctx;

	private LocCacheUtil(Context ctx) {
		this.ctx = ctx;
	}

	public static LocCacheUtil getInstance(Context ctx) {
		if (locCacheUtil == null) {
			// Keeps the application context so the singleton does not hold an activity.
			locCacheUtil = new LocCacheUtil(ctx.getApplicationContext());
		}
		return locCacheUtil;
	}

	/**
	 * 记录定位错误
	 * 
	 * @param type 错误类型
	 * @param arg1
	 * @param arg2
	 */
	public void writeError(int type, int arg1, int arg2) {
		// E.g. writeError(51, 3, 7) while online gives "locerr,51,3,7,1".
		String content = "locerr," + type + "," + arg1 + "," + arg2 + "," + (MyTools.isConnect(ctx) ? 1 : 0);
		MLog.e(TAG, content);
		MLog.printLogFile(content);
	}
}
