/*
 * Holds the app's UI colours and texts as config beans in one process-wide instance. The login,
 * index, picker, scroll-menu and day-picker beans are built once in the constructor and handed out
 * by reference, so a caller that changes one changes it for all later callers. The header and
 * multi-tab beans are rebuilt on every call from defaults, then overridden key by key from JSON
 * saved in SharedPreferences. They therefore reflect a new titleset or tabset as soon as it is
 * saved.
 */
package com.selsanor.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsanor.common.bean.ConfigHeaderBean;
import com.selsanor.common.bean.ConfigIndexBean;
import com.selsanor.common.bean.ConfigLoginBean;
import com.selsanor.common.bean.ConfigMultiPickerBean;
import com.selsanor.common.bean.ConfigMultiTabViewBean;
import com.selsanor.common.bean.ConfigScrollDayPickerBean;
import com.selsanor.common.bean.ConfigScrollMenuBean;

/**
 * 界面配置（颜色、文字等）<br>
 * 颜色均为"#RRGGBB"形式。标题栏与多标签页的颜色可由登录时服务器下发的titleset/tabset
 * （SP config_titleset/config_tabset，JSON，键与对应Bean的字段同名）覆盖。
 */
public class AppConfig {

	/** 主题颜色 */
	public static final String MAIN_COLOR = "#3A7BD5";

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AppConfig instance;

	private Context ctx;
	private ConfigLoginBean loginBean;
	private ConfigIndexBean indexBean;
	private ConfigMultiPickerBean multiPickerBean;
	private ConfigScrollMenuBean scrollMenuBean;
	private ConfigScrollDayPickerBean scrollDayPickerBean;

	private AppConfig(Context ctx) {
		// Keeps the application context so the singleton does not hold on to an activity that was
		// passed in.
		this.ctx = ctx.getApplicationContext();

		loginBean = new ConfigLoginBean();
		loginBean.setBgc("#F2F2F2");
		loginBean.setBgi(0);
		loginBean.setEditNameHint("请输入手机号");
		loginBean.setEditPSWHint("请输入密码");
		loginBean.setLoginBtnText("登 录");
		loginBean.setLoginBtnColor(MAIN_COLOR);
		loginBean.setLoginBtnColorPressed("#2A5FA8");
		loginBean.setEditIconColor(MAIN_COLOR);
		loginBean.setOpenAppIsClearToken(false);

		indexBean = new ConfigIndexBean();
		indexBean.setShowTopBottom(true);

		multiPickerBean = new ConfigMultiPickerBean();
		multiPickerBean.setMainColor(MAIN_COLOR);

		scrollMenuBean = new ConfigScrollMenuBean();
		scrollMenuBean.setMainColor(MAIN_COLOR);

		scrollDayPickerBean = new ConfigScrollDayPickerBean();
		scrollDayPickerBean.setMainColor(MAIN_COLOR);
	}

	/**
	 * Synchronized so two threads cannot build two instances; the context of the first caller is
	 * the one kept.
	 */
	public static synchronized AppConfig getInstance(Context ctx) {
		if (instance == null) {
			instance = new AppConfig(ctx);
		}
		return instance;
	}

	public ConfigLoginBean getLoginBean() {
		return loginBean;
	}

	public ConfigIndexBean getIndexBean() {
		return indexBean;
	}

	/**
	 * 标题栏配置，服务器下发的titleset（bgc、color、border）优先
	 */
	public ConfigHeaderBean getHeaderBean() {
		ConfigHeaderBean bean = new ConfigHeaderBean();
		bean.setBgc(MAIN_COLOR);
		bean.setColor("#FFFFFF");
		bean.setBorder("");
		// A missing, empty or unparseable titleset leaves all three defaults unchanged.
		JSONObject set = readSet("config_titleset");
		if (set != null) {
			bean.setBgc(pick(set, "bgc", bean.getBgc()));
			bean.setColor(pick(set, "color", bean.getColor()));
			bean.setBorder(pick(set, "border", bean.getBorder()));
		}
		return bean;
	}

	/**
	 * 多标签页配置，服务器下发的tabset（bgc、fc、tfc、border、linec、style）优先
	 */
	public ConfigMultiTabViewBean getMultiTabBean() {
		ConfigMultiTabViewBean bean = new ConfigMultiTabViewBean();
		bean.setBgc("#FFFFFF");
		bean.setFc("#666666");
		bean.setTfc(MAIN_COLOR);
		bean.setBorder("#DDDDDD");
		bean.setLinec(MAIN_COLOR);
		bean.setStyle(1);
		JSONObject set = readSet("config_tabset");
		if (set != null) {
			bean.setBgc(pick(set, "bgc", bean.getBgc()));
			bean.setFc(pick(set, "fc", bean.getFc()));
			bean.setTfc(pick(set, "tfc", bean.getTfc()));
			bean.setBorder(pick(set, "border", bean.getBorder()));
			bean.setLinec(pick(set, "linec", bean.getLinec()));
			// Only 1 or 2 replace the default style 1; a missing key reads as 0, and 0 or any
			// other number is ignored.
			if (set.getIntValue("style") == 1 || set.getIntValue("style") == 2) {
				bean.setStyle(set.getIntValue("style"));
			}
		}
		return bean;
	}

	public ConfigMultiPickerBean getMultiPickerBean() {
		return multiPickerBean;
	}

	public ConfigScrollMenuBean getScrollMenuBean() {
		return scrollMenuBean;
	}

	public ConfigScrollDayPickerBean getScrollDayPickerBean() {
		return scrollDayPickerBean;
	}

	/** 读取登录时保存的配置JSON，没有或无法解析时返回null */
	private JSONObject readSet(String key) {
		// Reads the shared preferences file on every call, so the result is whatever was last
		// saved under the key.
		String str = SP.getSp(ctx).getString(key, null);
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		try {
			return JSON.parseObject(str);
		} catch (Exception e) {
			MLog.e("AppConfig", key + "解析失败：" + str);
			return null;
		}
	}

	/** 取颜色值，只接受"#RRGGBB"形式（border可为空串表示不显示） */
	private static String pick(JSONObject set, String key, String def) {
		// An absent key keeps the default; e.g. {"fc":"#FF0000"} overrides fc and leaves the other
		// fields alone.
		if (!set.containsKey(key)) {
			return def;
		}
		String value = set.getString(key);
		// An empty border means no border, so it is kept as ""; an empty value for any other key
		// falls back to the default.
		if (value == null || value.isEmpty()) {
			return "border".equals(key) ? "" : def;
		}
		// Shorthand or named colours such as "#FFF" or "red" fail the pattern and give the
		// default.
		return value.matches("#[0-9a-fA-F]{6}") ? value : def;
	}
}
