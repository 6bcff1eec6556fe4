/*
 * Stores styling options for a multi-tab view as plain fields with getters and setters: line,
 * background, text and selected-text colours, a border setting and a style number.
 */
package com.selsanor.common.bean;

/**
 * 多标签页控件配置信息
 */
public class ConfigMultiTabViewBean {

	/** 线颜色 */
	private String linec;
	
	/** 背景色 */
	private String bgc;

	/** 字体色 */
	private String fc;

	/** 选中字体色 */
	private String tfc;
	
	/** 是否显示边线(true为显示,false为不显示) */
	private String border;

	/** 样式 (1:线   2：按钮)*/
	private int style;

	public String getLinec() {
		return linec;
	}

	public void setLinec(String linec) {
		this.linec = linec;
	}

	public String getBgc() {
		return bgc;
	}

	public void setBgc(String bgc) {
		this.bgc = bgc;
	}

	public String getFc() {
		return fc;
	}

	public void setFc(String fc) {
		this.fc = fc;
	}

	public String getTfc() {
		return tfc;
	}

	public void setTfc(String tfc) {
		this.tfc = tfc;
	}

	/**
	 * border is typed as String, so this returns the raw text with no conversion to a boolean.
	 */
	public String getBorder() {
		return border;
	}

	public void setBorder(String border) {
		this.border = border;
	}

	/**
	 * Per the field comment, 1 means a line style and 2 a button style; 0 comes back when the
	 * value was never set.
	 */
	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}
	
}
