/*
 * Maps one contact row of the ORMLite table tb_contacts_user, so the object can be stored in the
 * local database and read back, and can also go through Java serialization. Every field except the
 * key is a plain string column.
 */
package com.selsanor.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 联系人实体类
 */
@DatabaseTable(tableName = "tb_contacts_user")
public class ContactsUserBean implements Serializable {

	private static final long serialVersionUID = -1228528668297897831L;

	/**
	 * ORMLite fills this id itself when a row is created, so callers need not set it before an
	 * insert.
	 */
	@DatabaseField(generatedId = true)
	private int primaryKeyId;

	/** 用户ID */
	@DatabaseField
	private String ud;

	/** 部门ID */
	@DatabaseField
	private String dd;

	/** 部门名称 */
	@DatabaseField
	private String dn;

	/** 用户名称 */
	@DatabaseField
	private String un;

	/** 手机号码 */
	@DatabaseField
	private String mo;

	/** 字母索引 */
	@DatabaseField
	private String dt;

	public int getPrimaryKeyId() {
		return primaryKeyId;
	}

	/**
	 * Setting the key by hand changes which row an ORMLite update or delete by id will target.
	 */
	public void setPrimaryKeyId(int primaryKeyId) {
		this.primaryKeyId = primaryKeyId;
	}

	public String getUd() {
		return ud;
	}

	public void setUd(String ud) {
		this.ud = ud;
	}

	public String getDd() {
		return dd;
	}

	public void setDd(String dd) {
		this.dd = dd;
	}

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public String getUn() {
		return un;
	}

	public void setUn(String un) {
		this.un = un;
	}

	public String getMo() {
		return mo;
	}

	public void setMo(String mo) {
		this.mo = mo;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}
}
