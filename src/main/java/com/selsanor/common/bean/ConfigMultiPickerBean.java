/*
 * Holds the main theme colour string for the multi-select date picker, with one getter and one
 * setter.
 */
package com.selsanor.common.bean;

/**
 * 新版的多选日期控件配置信息
 *
 */
public class ConfigMultiPickerBean {

	/** 主题颜色 */
	private String mainColor;

	public String getMainColor() {
		return mainColor;
	}

	public void setMainColor(String mainColor) {
		this.mainColor = mainColor;
	}

}
