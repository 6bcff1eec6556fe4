/*
 * Turns numeric location commands into actions: a one-shot location request through
 * SXBLocationHelper, an explicit start of LocationService carrying the command code, or a stop of
 * that service. Unknown codes are only logged.
 */
package com.selsanor.common.util;

import android.content.Context;
import android.content.Intent;

import com.selsanor.common.LocationService;
import com.selsanor.common.location.SXBLocationHelper;
import com.selsanor.common.location.SXBLocationOption;

/**
 * 定位指令帮助类<br>
 * 20001 启动定位服务（后台定时上报位置）<br>
 * 20003 单次定位，结果以广播（{@link SXBLocationHelper#ACTION_LOCATION_RECIVER}）发给当前界面<br>
 * 20004 立即上报一次位置<br>
 * 20006 退出时停止定位服务
 */
public class LocCommandHelper {

	static final String TAG = "LocCommandHelper";

	/** 启动定位服务 */
	public static final int CMD_START_SERVICE = 20001;
	/** 单次定位 */
	public static final int CMD_LOCATION_ONCE = 20003;
	/** 立即上报一次位置 */
	public static final int CMD_UPLOAD_NOW = 20004;
	/** 停止定位服务 */
	public static final int CMD_STOP_SERVICE = 20006;

	/** 发给LocationService的指令 */
	public static final String EXTRA_COMMAND = "extra_command";

	private static LocCommandHelper commandHelper;

	private LocCommandHelper() {
	}

	public static LocCommandHelper getInstance() {
		if (commandHelper == null) {
			commandHelper = new LocCommandHelper();
		}
		return commandHelper;
	}

	/**
	 * 执行定位指令
	 * 
	 * @param ctx
	 * @param code 指令码
	 */
	public void start(Context ctx, int code) {
		MLog.i(TAG, "定位指令：" + code);
		switch (code) {
		case CMD_LOCATION_ONCE:
			// GPS优先开关：2为开，1为关
			SXBLocationOption option = new SXBLocationOption();
			// Only a stored 2 turns the GPS preference on; 1, any other value or a missing key
			// (read as -1) leaves it off.
			option.setOpenGps(SP.getSp(ctx).getInt("gps_switch", -1) == 2);
			SXBLocationHelper.getInstance(ctx).requestLocation(option);
			break;
		case CMD_START_SERVICE:
		// Both commands start the same service and differ only in the extra, which the service
		// reads to tell them apart.
		case CMD_UPLOAD_NOW:
			Intent intent = new Intent(ctx, LocationService.class);
			intent.putExtra(EXTRA_COMMAND, code);
			ctx.startService(intent);
			break;
		case CMD_STOP_SERVICE:
			// Stops the service directly; no command extra is sent.
			ctx.stopService(new Intent(ctx, LocationService.class));
			break;
		default:
			MLog.e(TAG, "未知的定位指令：" + code);
			break;
		}
	}
}
