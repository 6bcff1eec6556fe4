package com.selsanor.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 离线考勤实体类（签到签退信息，保存在本地数据库，稍后提交）
 */
@DatabaseTable(tableName = "tb_clock_sign")
public class ClockSignBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 主键，入库时由ORMLite生成 */
	@DatabaseField(generatedId = true)
	private int id;

	/** 考勤类型：1上班 2下班 9位置签到 */
	@DatabaseField
	private int clockType;

	/** 纬度 */
	@DatabaseField
	private double lat;

	/** 经度 */
	@DatabaseField
	private double lng;

	/** 离线标识：1离线 */
	@DatabaseField
	private int offlineFlag;

	/** 定位时间（毫秒） */
	@DatabaseField
	private long realTime;

	/** 用户ID，按此列查询 */
	@DatabaseField(columnName = "uid")
	private String uid;

	/** 提交状态：0待提交 1已提交，按此列查询 */
	@DatabaseField(columnName = "submitStatus")
	private int submitStatus;

	/** 提交时间（毫秒） */
	@DatabaseField
	private long submitTime;

	/** 照片路径 */
	@DatabaseField
	private String imagePath;

	/** 备注 */
	@DatabaseField
	private String remark;

	public int getId() {
		return id;
	}

	public int getClockType() {
		return clockType;
	}

	public void setClockType(int clockType) {
		this.clockType = clockType;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setOfflineFlag(int offlineFlag) {
		this.offlineFlag = offlineFlag;
	}

	public long getRealTime() {
		return realTime;
	}

	public void setRealTime(long realTime) {
		this.realTime = realTime;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getSubmitStatus() {
		return submitStatus;
	}

	public void setSubmitStatus(int submitStatus) {
		this.submitStatus = submitStatus;
	}

	public long getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(long submitTime) {
		this.submitTime = submitTime;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
