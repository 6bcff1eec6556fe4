package com.selsanor.common;

import android.app.Application;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selsanor.common.data.DataProvider;
import com.selsanor.common.util.MLog;
import com.selsanor.common.util.SP;

/**
 * 应用入口<br>
 * 进程重启后从SP api_url恢复服务器地址；初始化图片加载器；提供图标字体。
 */
public class MyApplication extends Application {

	private static final String TAG = "MyApplication";

	/** 图标字体文件（assets下） */
	public static final String ICON_FONT = "iconfont.ttf";

	/** 极光推送的RegistrationID，由推送接收器写入，登录时上报 */
	public static String JPUSH_RegistrationID;

	private Typeface typeface;

	@Override
	public void onCreate() {
		super.onCreate();

		// 进程被回收重启后，服务器地址从登录时保存的api_url恢复
		String apiUrl = SP.getSp(this).getString("api_url", null);
		if (!TextUtils.isEmpty(apiUrl)) {
			DataProvider.SERVER_URL = apiUrl;
		}

		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	/**
	 * 图标字体
	 */
	public Typeface getTypeface() {
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(getAssets(), ICON_FONT);
			} catch (Exception e) {
				MLog.e(TAG, "图标字体加载失败：" + e);
				typeface = Typeface.DEFAULT;
			}
		}
		return typeface;
	}
}
