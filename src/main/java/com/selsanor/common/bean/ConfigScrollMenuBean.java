/*
 * Holds the main theme colour string for the sliding menu.
 */
package com.selsanor.common.bean;

/**
 * 新版滑动式菜单配置信息
 */
public class ConfigScrollMenuBean {

	/** 主题颜色 */
	private String mainColor;

	public String getMainColor() {
		return mainColor;
	}

	public void setMainColor(String mainColor) {
		this.mainColor = mainColor;
	}

}
