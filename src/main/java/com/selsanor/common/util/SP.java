/*
 * Gives access to one private SharedPreferences file, so every key the app saves shares a single
 * namespace.
 */
package com.selsanor.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，全部配置保存在同一个文件中
 */
public class SP {

	/** 配置文件名 */
	public static final String SP_NAME = "sxb_config";

	public static SharedPreferences getSp(Context ctx) {
		return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getSpEdit(Context ctx) {
		// Each call returns a new editor; its changes are written only when that editor is
		// committed or applied.
		return getSp(ctx).edit();
	}
}
