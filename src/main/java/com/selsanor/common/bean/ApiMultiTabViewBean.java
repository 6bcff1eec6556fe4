package com.selsanor.common.bean;

/**
 * 多选控件（MultiPickerDialog）的一个选项，由网页传入的JSON数组解析而来：{"k":键,"v":显示文字}
 */
public class ApiMultiTabViewBean {

	/** 选项的键 */
	private int k;

	/** 选项显示文字 */
	private String v;

	/** 是否选中 */
	private boolean checked;

	public int getK() {
		return k;
	}

	public void setK(int k) {
		this.k = k;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
