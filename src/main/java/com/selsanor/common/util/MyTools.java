/*
 * Static helpers used across the app: building web URLs with the saved token appended, request
 * signing by MD5, timestamp normalising and date formatting, device and version lookups, keeping
 * the location service alive through a repeating alarm, and photo file handling including renaming
 * and GPS EXIF tags. Many read settings through SP, and many swallow exceptions and return a
 * fallback such as "", 0, false or null instead of throwing.
 */
package com.selsanor.common.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selsanor.common.CommonValue;
import com.selsanor.common.data.DataProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class MyTools {

	private static final String TAG = "MyTools";

	/** 定位上报服务 */
	public static final String LOCATION_SERVICE = "com.selsanor.common.LocationService";

	/** 唤醒定位服务的闹钟间隔（毫秒），与服务的默认上报间隔一致 */
	private static final long ALARM_INTERVAL = 5 * 60 * 1000L;

	/**
	 * Both arrays are indexed by Calendar.DAY_OF_WEEK - 1, since Sunday is 1 and Saturday is 7.
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private static final String[] WEEK1 = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	// ----------------------------------------------------------------- 接口地址与签名

	/**
	 * 网页地址：SERVER_URL + api，并带上e=1和token，例如
	 * "sales/indexpage?" -> http://host/sales/indexpage?e=1&token=xxx，
	 * "form/detail?&fr_id=1" -> http://host/form/detail?&fr_id=1&e=1&token=xxx
	 */
	public static String getFullApi(Context ctx, String api) {
		return appendAuth(ctx, joinUrl(DataProvider.SERVER_URL, api));
	}

	/**
	 * 扩展接口的网页地址：SP ext_api + api，并带上e=1和token
	 */
	public static String getFullApiByExtapi(Context ctx, String api) {
		// An unset ext_api gives "" as base, so the result is just the api with the auth
		// parameters.
		return appendAuth(ctx, joinUrl(SP.getSp(ctx).getString("ext_api", ""), api));
	}

	/**
	 * 接口签名：MD5(appKey + timestamp + appSecret)，32位小写十六进制
	 */
	public static String getSign(Context ctx, long timestamp, String appKey, String appSecret) {
		// E.g. appKey "k", timestamp 1000, appSecret "s" hashes the string "k1000s".
		return md5(appKey + timestamp + appSecret);
	}

	private static String joinUrl(String base, String api) {
		if (api == null) {
			api = "";
		}
		// An absolute api is returned as is, ignoring the base.
		if (api.startsWith("http://") || api.startsWith("https://")) {
			return api;
		}
		if (base == null) {
			base = "";
		}
		if (base.endsWith("/") && api.startsWith("/")) {
			api = api.substring(1);
		}
		return base + api;
	}

	private static String appendAuth(Context ctx, String url) {
		String token = SP.getSp(ctx).getString("token", "");
		String sep;
		// No "?" adds one; a trailing "?" or "&" needs no separator; otherwise "&" joins the
		// existing query.
		if (!url.contains("?")) {
			sep = "?";
		} else if (url.endsWith("?") || url.endsWith("&")) {
			sep = "";
		} else {
			sep = "&";
		}
		try {
			// URL-encodes the token so characters like "+" or "&" in it do not break the query; on
			// failure the raw token is used.
			token = URLEncoder.encode(token, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url + sep + "e=1&token=" + token;
	}

	private static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes from sign-extending, so each byte prints
				// as exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// ----------------------------------------------------------------- 时间

	/**
	 * 服务器时间戳统一为毫秒：秒级时间戳（小于10^11）乘以1000
	 */
	public static long timeStampFix(long time) {
		// E.g. 1500000000 seconds becomes 1500000000000 ms; values of 10^11 or more pass through
		// as milliseconds, and 0 stays 0.
		if (time != 0 && Math.abs(time) < 100000000000L) {
			return time * 1000;
		}
		return time;
	}

	private static String format(String pattern, long time) {
		// A new formatter per call, so no SimpleDateFormat instance is shared between threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/** yyyy-MM-dd HH:mm */
	public static String formatTime(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** MM-dd HH:mm（主页的最后上报时间） */
	public static String formatTime2(long time) {
		return format("MM-dd HH:mm", time);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String formatTime3(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	/** yyyy-MM-dd（接口的日期参数） */
	public static String formatTime4(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** 当前时间 yyyy-MM-dd HH:mm */
	public static String getDateStr() {
		return formatTime(System.currentTimeMillis());
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss（照片水印） */
	public static String getDateStr1() {
		return formatTime3(System.currentTimeMillis());
	}

	/** 当前日期 yyyy年MM月dd日 */
	public static String getDateStrOnly() {
		return format("yyyy年MM月dd日", System.currentTimeMillis());
	}

	/** 当前日期 yyyy-MM-dd */
	public static String getDateStrOnly1() {
		return formatTime4(System.currentTimeMillis());
	}

	/** 当前日期 yyyyMMdd（按日期分目录、每天一次的判断） */
	public static String getDateStrOnly2() {
		return format("yyyyMMdd", System.currentTimeMillis());
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss.SSS（日志） */
	public static String getTimeStr1() {
		return format("yyyy-MM-dd HH:mm:ss.SSS", System.currentTimeMillis());
	}

	/** 星期几，如“星期一” */
	public static String getWeek(long time, Context ctx) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 星期几的短写，如“周一” */
	public static String getWeek1(long time, Context ctx) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return WEEK1[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	// ----------------------------------------------------------------- 设备信息

	public static int dip2px(Context ctx, float dpValue) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest; e.g. 3 dp at density 1.5 gives 4.5 + 0.5
		// = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 设备唯一标识：ANDROID_ID，取不到时用首次生成并保存在SP中的UUID
	 */
	public static String getUUID(Context ctx) {
		String id = null;
		try {
			id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty or unreadable ANDROID_ID falls through to the stored id.
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		id = SP.getSp(ctx).getString("device_uuid", null);
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			// Stored with commit so the same generated id is returned on every later call.
			SP.getSpEdit(ctx).putString("device_uuid", id).commit();
		}
		return id;
	}

	/**
	 * SIM卡IMSI，无权限或无卡时返回""
	 */
	public static String getIMSI(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// Without permission the call can throw; that, a missing service or no SIM all end in
			// "".
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 是否已root（存在su）
	 */
	public static boolean isRoot() {
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * CPU型号：/proc/cpuinfo中的Hardware，没有时为Build.HARDWARE
	 */
	public static String getCpuName() {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = br.readLine()) != null) {
				// Uses the first line starting with "Hardware" and the trimmed text after its
				// colon.
				if (line.startsWith("Hardware")) {
					int i = line.indexOf(':');
					if (i >= 0) {
						return line.substring(i + 1).trim();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when no usable Hardware line was found or reading failed.
		return Build.HARDWARE;
	}

	/**
	 * 芯片是否需要在定位上报时保持唤醒（MTK、展讯芯片休眠后定位会停止）
	 */
	public static boolean isNeedWakeLight(String cpuName) {
		if (TextUtils.isEmpty(cpuName)) {
			return false;
		}
		// Lowercased with a fixed locale so the prefix checks do not change with the device
		// language.
		String name = cpuName.toLowerCase(Locale.US);
		return name.startsWith("mt") || name.contains("mediatek") || name.contains("spreadtrum")
				|| name.startsWith("sc");
	}

	public static String getPhoneMode() {
		return Build.MODEL;
	}

	public static int getSDKVersionNumber() {
		return Build.VERSION.SDK_INT;
	}

	public static String getVersionName(Context ctx) {
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int getVersionCode(Context ctx) {
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isConnect(Context ctx) {
		return NetworkManager.checkNet(ctx);
	}

	/**
	 * 文字中是否含有汉字
	 */
	public static boolean isChineseByREG(String str) {
		if (str == null) {
			return false;
		}
		// Matches any character from U+4E00 to U+9FBF anywhere in the trimmed text.
		return Pattern.compile("[\\u4E00-\\u9FBF]+").matcher(str.trim()).find();
	}

	// ----------------------------------------------------------------- 服务

	/**
	 * 指定类名的服务是否在运行
	 */
	public static boolean isServiceWork(Context ctx, String serviceName) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		// Looks at up to 100 running services and compares the full class name exactly.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(100);
		if (list == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : list) {
			if (info.service != null && serviceName.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 启动定位上报服务，并设置闹钟定时唤醒它（服务被系统回收后由闹钟重新拉起）
	 */
	public static void startAlarm(Context ctx) {
		Intent intent = new Intent();
		// The same explicit intent is used for the alarm below, so each alarm starts this service
		// again.
		intent.setComponent(new ComponentName(ctx.getPackageName(), LOCATION_SERVICE));
		try {
			ctx.startService(intent);
		} catch (Exception e) {
			MLog.e(TAG, "启动定位服务失败：" + e);
		}
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists from API 23, so it is added only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pi = PendingIntent.getService(ctx, 0, intent, flags);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		if (am != null) {
			// Cancels any earlier alarm for this PendingIntent before setting the new one, so
			// repeated calls leave a single schedule.
			am.cancel(pi);
			// Elapsed time keeps counting during sleep and ignores wall-clock changes; the first
			// wake is one interval from now.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ALARM_INTERVAL,
					ALARM_INTERVAL, pi);
		}
	}

	// ----------------------------------------------------------------- 文件

	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡根目录，SD卡不可用时返回null
	 */
	public static String getSDPath() {
		if (!isSDCardEnable()) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 检查存储目录是否可用
	 * 
	 * @param path 目录；为null时检查（并建立）应用的全部图片目录
	 * @param isCreate 目录不存在时是否建立
	 * @return SD卡可用且目录存在（或已建立）
	 */
	public static boolean filePathCheck(Context ctx, String path, boolean isCreate) {
		if (!isSDCardEnable()) {
			MLog.e(TAG, "SD卡不可用");
			return false;
		}
		if (path == null) {
			String[] paths = { CommonValue.IMAGE_ROOTPATH, CommonValue.IMAGE_ROOTPATH_VISIT,
					CommonValue.IMAGE_ROOTPATH_VISITSHOP, CommonValue.IMAGE_ROOTPATH_START_WORK,
					CommonValue.IMAGE_ROOTPATH_STOP_WORK, CommonValue.IMAGE_ROOTPATH_LOC_SIGN,
					CommonValue.IMAGE_ROOTPATH_GUIDE };
			boolean ok = true;
			for (String p : paths) {
				File dir = new File(p);
				// The &= still runs every mkdirs after a failure, and the result is true only if
				// all directories exist.
				ok &= dir.isDirectory() || dir.mkdirs();
			}
			return ok;
		}
		File dir = new File(path);
		if (dir.isDirectory()) {
			return true;
		}
		// A missing directory counts as unavailable unless isCreate is set and it can be built.
		return isCreate && dir.mkdirs();
	}

	/**
	 * 文件大小（字节），不存在时为0
	 */
	public static long getFileSize(String path) {
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		// A directory or missing path reports 0.
		return file.isFile() ? file.length() : 0;
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children go first because a directory can only be deleted once it is empty.
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * 复制文件
	 */
	public static boolean copyFile(File source, File target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				// Builds missing parent directories so the target can be opened.
				parent.mkdirs();
			}
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			MLog.e(TAG, "复制文件失败：" + source + "，" + e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 改名后的文件（同目录、扩展名取文件名最后一个点之后，无点则无扩展名），如/a.b/temp.1.jpg与42得/a.b/42.jpg
	 */
	public static File renamedFile(String path, String newName) {
		File file = new File(path);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// A name with no dot gets no extension; one starting with a dot, like ".x", keeps ".x"
		// whole.
		String ext = dot >= 0 ? name.substring(dot) : "";
		return new File(file.getParent(), newName + ext);
	}

	/**
	 * 文件改名（同目录、扩展名不变），如/a/temp123.jpg改为/a/42.jpg
	 */
	public static boolean reName(String path, String newName) {
		File file = new File(path);
		File target = renamedFile(path, newName);
		if (target.exists()) {
			// Any file already at the target is deleted first so the rename can take its place.
			target.delete();
		}
		return file.renameTo(target);
	}

	/**
	 * 在照片的EXIF中写入拍摄位置
	 * 
	 * @param latLng "纬度,经度"
	 */
	public static void addExifInfo(String path, String latLng) {
		try {
			String[] arr = latLng.split(",");
			// A value without a comma, or with non-numeric parts, throws here and is only logged.
			double lat = Double.parseDouble(arr[0].trim());
			double lng = Double.parseDouble(arr[1].trim());
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDms(lat));
			// The reference letter carries the sign, since toDms writes only the absolute value.
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat >= 0 ? "N" : "S");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDms(lng));
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lng >= 0 ? "E" : "W");
			exif.setAttribute(ExifInterface.TAG_DATETIME,
					format("yyyy:MM:dd HH:mm:ss", System.currentTimeMillis()));
			exif.saveAttributes();
		} catch (Exception e) {
			MLog.e(TAG, "写入EXIF失败：" + path + "，" + e);
		}
	}

	/** 度数转为EXIF的“度/1,分/1,秒*1000/1000”形式 */
	private static String toDms(double value) {
		value = Math.abs(value);
		int degree = (int) value;
		value = (value - degree) * 60;
		int minute = (int) value;
		// E.g. 31.2304: degree 31, 0.2304 × 60 = 13.824 so minute 13, then 0.824 × 60 × 1000 ≈
		// 49440, giving "31/1,13/1,49440/1000".
		int second = (int) Math.round((value - minute) * 60 * 1000);
		return degree + "/1," + minute + "/1," + second + "/1000";
	}
}
