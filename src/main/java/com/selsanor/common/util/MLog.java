/*
 * Wraps android.util.Log behind one on/off flag and a default tag, and keeps a small local text
 * log file. printLogFile appends one timestamped entry per call and deletes the file first once it
 * passes 10 KB, so the file never grows far past that size. readLogFile returns the whole file as
 * one string. Both file methods rely on CommonValue.LOG_PATH.
 */
package com.selsanor.common.util;

import android.util.Log;

import com.selsanor.common.CommonValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * 用于打印调试信息
 */
public class MLog {

	/**
	 * Every Log wrapper checks this flag, so false silences console output, but the file methods
	 * still write and read the log file.
	 */
	public static final boolean LOG_SWITCH = true;

	private static final String DEFAULT_TAG = "sxbv3";

	public static void i(String tag, String msg) {
		if (LOG_SWITCH)
			Log.i(tag, "" + msg);
	}

	public static void e(String tag, String msg) {
		if (LOG_SWITCH)
			Log.e(tag, "" + msg);
	}

	public static void d(String tag, String msg) {
		if (LOG_SWITCH)
			Log.d(tag, "" + msg);
	}

	public static void v(String tag, String msg) {
		if (LOG_SWITCH)
			Log.v(tag, "" + msg);
	}

	public static void w(String tag, String msg) {
		if (LOG_SWITCH)
			Log.w(tag, "" + msg);
	}

	public static void i(String msg) {
		if (LOG_SWITCH)
			Log.i(DEFAULT_TAG, "" + msg);
	}

	public static void e(String msg) {
		if (LOG_SWITCH)
			Log.e(DEFAULT_TAG, "" + msg);
	}

	public static void d(String msg) {
		if (LOG_SWITCH)
			Log.d(DEFAULT_TAG, "" + msg);
	}

	public static void v(String msg) {
		if (LOG_SWITCH)
			Log.v(DEFAULT_TAG, "" + msg);
	}

	public static void w(String msg) {
		if (LOG_SWITCH)
			Log.w(DEFAULT_TAG, "" + msg);
	}

	/**
	 * 添加本地日志
	 * 
	 * @param content
	 *            添加的内容
	 */
	public static void printLogFile(String content) {
		FileOutputStream fos = null;
		MLog.i("准备写入日志");
		long fliesize = MyTools.getFileSize(CommonValue.LOG_PATH);
		// The limit is 1024 * 10 = 10240 bytes; a file of 10241 bytes is deleted, and the write
		// below then starts a fresh file with just this entry.
		if (fliesize > (1024 * 10)) {
			//如果文件大于10k就删除
			MLog.i("判断日志文件过大，先删除");
			MyTools.deleteFile(new File(CommonValue.LOG_PATH));
		} else {
			MLog.i("判断日志文件大小正常");
		}
		MLog.i("写入本地日志一次，日志内容：" + content);
		String strTime = MyTools.getTimeStr1();
		// An entry looks like "  *<time>,<content>*  " followed by CR LF.
		strTime = "  *" + strTime + "," + content + "*  \r\n";
		byte[] bytetime = strTime.getBytes();

		try {
			if (CommonValue.LOG_PATH == null) {
				MLog.i("Constants.LOG_PATH 为空！");
				return;
			}
			File file = new File(CommonValue.LOG_PATH);
			File p = file.getParentFile();
			// Missing parent directories are created so the append stream can create the file.
			if (!p.exists()) {
				p.mkdirs();
			}
			// The second argument, true, opens the file for appending instead of overwriting it.
			fos = new FileOutputStream(file, true);
			fos.write(bytetime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The stream is closed here so it is released even when the write throws.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取本地日志内容
	 */
	public static String readLogFile() {
		MLog.i("读取本地日志一次，日志内容：");
		StringBuffer sb = new StringBuffer();
		try {
			String encoding = "UTF-8";
			File file = new File(CommonValue.LOG_PATH);
			if (file.isFile() && file.exists()) { // 判断文件是否存在
				InputStreamReader read = new InputStreamReader(new FileInputStream(file), encoding);// 考虑到编码格式
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					// readLine strips line endings, so the entries are joined with no separator
					// between them.
					sb.append(lineTxt);
				}
				read.close();
			} else {
				MLog.e(DEFAULT_TAG, "读取日志文件，找不到指定的文件");
			}
		} catch (Exception e) {
			MLog.e(DEFAULT_TAG, "读取日志文件，读取文件内容出错");
			e.printStackTrace();
		}
		// This returns an empty string when the file is missing or reading fails before the first
		// line.
		return sb.toString();
	}

}
