package com.selsanor.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 部门实体类
 */
@DatabaseTable(tableName = "tb_contacts_dept")
public class ContactsDeptBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 主键，入库时由ORMLite生成 */
	@DatabaseField(generatedId = true)
	private int primaryKeyId;

	/** 上级部门ID，0为顶级部门 */
	@DatabaseField
	private int f;

	public int getF() {
		return f;
	}
}
