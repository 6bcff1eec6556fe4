/*
 * Serializable description of one tab in a multi-view layout: its name, a link mode, a target
 * string and extra data.
 */
package com.selsanor.common.bean;

import java.io.Serializable;

public class MultiViewLayoutBean implements Serializable {

	private static final long serialVersionUID = -1593448369710075286L;

	/**
	 * tab名称
	 */
	private String tabname;

	/**
	 * 0:URL;1:service server
	 */
	private int linkmode;

	/**
	 * 设置获取URL或者URL的options
	 */
	private String taget;

	/**
	 * 附加数据
	 */
	private String extra;

	public String getTabname() {
		return tabname;
	}

	public void setTabname(String tabname) {
		this.tabname = tabname;
	}

	/**
	 * Per the field comment, 0 means taget is a URL and 1 means it goes through a service server.
	 */
	public int getLinkmode() {
		return linkmode;
	}

	public void setLinkmode(int linkmode) {
		this.linkmode = linkmode;
	}

	public String getTaget() {
		return taget;
	}

	public void setTaget(String taget) {
		this.taget = taget;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * Static accessor that returns the class's serialVersionUID constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
