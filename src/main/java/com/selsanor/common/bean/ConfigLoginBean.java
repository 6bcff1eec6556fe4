/*
 * Carries the look and start-up options of the login page as plain fields, each with a getter and
 * a setter. Colours are kept as strings, and the two image values bgi and logo are kept as ints.
 * Nothing here parses or checks a value, so a null string or a zero int passes straight through to
 * whoever reads it. openAppIsClearToken is the only flag; it tells the app whether to clear the
 * stored token when it opens.
 */
package com.selsanor.common.bean;

/**
 * 登录页面配置信息
 *
 */
public class ConfigLoginBean {

	/** 登录页面背景颜色 */
	private String bgc;
	
	/** 登录页面背景图片 */
	private int bgi;
	
	/** 账号编辑框提示文字 */
	private String editNameHint;
	
	/** 密码编辑框提示文字 */
	private String editPSWHint;
	
	/** 登录界面LOGO图片资源id */
	private int logo;
	
	/** 登录按钮显示文字 */
	private String loginBtnText;
	
	/** 登录按钮背景颜色 */
	private String loginBtnColor;
	
	/** 登录按钮按下的背景颜色 */
	private String loginBtnColorPressed;
	
	/** 输入框图标颜色 */
	private String editIconColor;

	/** App开启时是否清空token*/
	private boolean openAppIsClearToken;
	
	public String getBgc() {
		return bgc;
	}

	public void setBgc(String bgc) {
		this.bgc = bgc;
	}

	/**
	 * Returns the int as set; a bean whose setter was never called reads 0, because Java defaults
	 * int fields to zero.
	 */
	public int getBgi() {
		return bgi;
	}

	public void setBgi(int bgi) {
		this.bgi = bgi;
	}

	public String getEditNameHint() {
		return editNameHint;
	}

	public void setEditNameHint(String editNameHint) {
		this.editNameHint = editNameHint;
	}

	public String getEditPSWHint() {
		return editPSWHint;
	}

	public void setEditPSWHint(String editPSWHint) {
		this.editPSWHint = editPSWHint;
	}

	public int getLogo() {
		return logo;
	}

	public void setLogo(int logo) {
		this.logo = logo;
	}

	public String getLoginBtnText() {
		return loginBtnText;
	}

	public void setLoginBtnText(String loginBtnText) {
		this.loginBtnText = loginBtnText;
	}

	public String getLoginBtnColor() {
		return loginBtnColor;
	}

	public void setLoginBtnColor(String loginBtnColor) {
		this.loginBtnColor = loginBtnColor;
	}

	public String getLoginBtnColorPressed() {
		return loginBtnColorPressed;
	}

	public void setLoginBtnColorPressed(String loginBtnColorPressed) {
		this.loginBtnColorPressed = loginBtnColorPressed;
	}

	public String getEditIconColor() {
		return editIconColor;
	}

	public void setEditIconColor(String editIconColor) {
		this.editIconColor = editIconColor;
	}

	/**
	 * Reads false unless set, since boolean fields default to false.
	 */
	public boolean isOpenAppIsClearToken() {
		return openAppIsClearToken;
	}

	public void setOpenAppIsClearToken(boolean openAppIsClearToken) {
		this.openAppIsClearToken = openAppIsClearToken;
	}
	
}
