/*
 * Holds one flag, read through isShowTopBottom, telling the home page whether to show its top and
 * bottom parts.
 */
package com.selsanor.common.bean;

/**
 * 主页配置信息
 *
 */
public class ConfigIndexBean {

	/** 是否显示顶部和底部(true为显示,false为不显示) */
	private boolean isShowTopBottom;

	public boolean isShowTopBottom() {
		return isShowTopBottom;
	}

	public void setShowTopBottom(boolean isShowTopBottom) {
		this.isShowTopBottom = isShowTopBottom;
	}

}
