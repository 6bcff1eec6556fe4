/*
 * Asks the server for the latest app version in the background and, on the main thread, opens the
 * update screen when that version is higher than the installed one. Versions are compared segment
 * by segment as numbers, and the last version prompted for is held in the singleton so the same
 * version is not offered twice while the process lives.
 */
package com.selsanor.common.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selsanor.common.LeAsyncTask;
import com.selsanor.common.activity.UpdateVerByUrl;
import com.selsanor.common.data.DataProvider;

import java.util.HashMap;

/**
 * 版本更新检测<br>
 * 服务器版本（user/checkversion的lastver）高于当前版本时打开 {@link UpdateVerByUrl}（extra：url,
 * versionname）。同一个新版本在本次运行中只提示一次。
 */
public class VerUpdateHelper {

	static final String TAG = "VerUpdateHelper";

	private static VerUpdateHelper verUpdateHelper;

	/** 已提示过的版本 */
	private String promptedVer;

	private VerUpdateHelper() {
	}

	public static VerUpdateHelper getInstance() {
		if (verUpdateHelper == null) {
			verUpdateHelper = new VerUpdateHelper();
		}
		return verUpdateHelper;
	}

	/**
	 * 检测新版本
	 * 
	 * @param ctx
	 */
	public void checkUpdate(final Context ctx) {
		// Read once on the calling thread and captured for both the request and the comparison.
		final String currentVer = MyTools.getVersionName(ctx);
		new LeAsyncTask<Integer, Void, HashMap<String, Object>>() {

			@Override
			protected HashMap<String, Object> doInBackground(Integer... params) {
				return DataProvider.userCheckversion(ctx, currentVer);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				// A null result, e.g. from a failed request, shows nothing.
				if (result != null) {
					String lastVer = (String) result.get("lastver");
					String link = (String) result.get("link");
					MLog.i(TAG, "当前版本：" + currentVer + "，最新版本：" + lastVer);
					if (!TextUtils.isEmpty(lastVer) && !lastVer.equals(promptedVer)
							&& compareVersion(lastVer, currentVer) > 0) {
						// Recorded before starting the activity so a check finishing later does
						// not prompt again for this version.
						promptedVer = lastVer;
						Intent intent = new Intent(ctx, UpdateVerByUrl.class);
						intent.putExtra("url", link);
						intent.putExtra("versionname", lastVer);
						ctx.startActivity(intent);
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 按“.”分段逐段比较版本号，如 1.10 > 1.9
	 * 
	 * @return 大于0：ver1较新；0：相同；小于0：ver2较新
	 */
	static int compareVersion(String ver1, String ver2) {
		if (ver2 == null) {
			return 1;
		}
		// E.g. "1.10" vs "1.9": 10 > 9, so 1; "1.2" vs "1.2.0" gives 0 because a missing segment
		// counts as 0.
		String[] a = ver1.trim().split("\\.");
		String[] b = ver2.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parseInt(a[i]) : 0;
			int y = i < b.length ? parseInt(b[i]) : 0;
			if (x != y) {
				// The difference of the first unequal segments; only its sign matters to callers.
				return x - y;
			}
		}
		return 0;
	}

	private static int parseInt(String s) {
		try {
			// Non-digits are stripped, so "2b" reads 2; an all-letter segment, or one too long for
			// an int, reads 0.
			return Integer.parseInt(s.replaceAll("[^0-9]", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
