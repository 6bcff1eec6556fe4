package com.selsanor.common.bean;

/**
 * 顶部标题栏（TopBarView）配置信息
 *
 */
public class ConfigHeaderBean {

	/** 背景颜色 */
	private String bgc;

	/** 文字及图标颜色 */
	private String color;

	/** 底部分隔线颜色，为空时不显示分隔线 */
	private String border;

	public String getBgc() {
		return bgc;
	}

	public void setBgc(String bgc) {
		this.bgc = bgc;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBorder() {
		return border;
	}

	public void setBorder(String border) {
		this.border = border;
	}

}
