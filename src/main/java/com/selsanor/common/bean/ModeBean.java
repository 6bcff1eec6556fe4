/*
 * Describes one app module: the group it belongs to, a numeric id, a display name and the screen
 * class to open for it. DataParse.modeParse builds a list of these.
 */
package com.selsanor.common.bean;

/**
 * 模块信息实体类
 */
public class ModeBean {

	private MainType mainType;

	private int id;

	private String name;

	/**
	 * Holds the class of the screen, not an instance of it.
	 */
	private Class<?> activity;

	public MainType getMainType() {
		return mainType;
	}

	public void setMainType(MainType mainType) {
		this.mainType = mainType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class<?> getActivity() {
		return activity;
	}

	public void setActivity(Class<?> activity) {
		this.activity = activity;
	}

	/**
	 * Each constant overrides the abstract getName to return its group's display title, so any new
	 * constant must supply a getName body.
	 */
	public enum MainType {
		KAOQIN {
			@Override
			public String getName() {
				return "考勤管理";
			}
		},
		WORK {
			@Override
			public String getName() {
				return "工作管理";
			}
		},
		PUSH {
			@Override
			public String getName() {
				return "推送信息";
			}
		},
		SETTING {
			@Override
			public String getName() {
				return "操作设置";
			}
		},
	    DATA{
	    	@Override
	    	public String getName() {
				return "数据管理";
			}
	    };
		public abstract String getName();
	}
}
