/*
 * ORMLite entity for the stores table. Every column maps to a package-private field of matching
 * type, and only the mid column has a public getter. It implements Serializable.
 */
package com.norbetor.android.wrapmv.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** 地图元素（stores表），列顺序与FMDBMapElementDAO中原始查询的列顺序一致 **/
@DatabaseTable(tableName = "stores")
public class FMDBMapElement implements Serializable {

	@DatabaseField(columnName = "id")
	int id;

	@DatabaseField(columnName = "mid")
	String mid;

	@DatabaseField(columnName = "fid")
	String fid;

	@DatabaseField(columnName = "gid")
	int gid;

	@DatabaseField(columnName = "ftype")
	String ftype;

	@DatabaseField(columnName = "name")
	String name;

	@DatabaseField(columnName = "ename")
	String ename;

	@DatabaseField(columnName = "type")
	long type;

	@DatabaseField(columnName = "typename")
	String typename;

	/**
	 * x and y are declared as DOUBLE and z as FLOAT, matching their Java field types.
	 */
	@DatabaseField(columnName = "x", dataType = DataType.DOUBLE)
	double x;

	@DatabaseField(columnName = "y", dataType = DataType.DOUBLE)
	double y;

	@DatabaseField(columnName = "z", dataType = DataType.FLOAT)
	float z;

	@DatabaseField(columnName = "address")
	String address;

	/**
	 * ORMLite builds each row through this no-argument constructor and then fills the fields.
	 */
	public FMDBMapElement() {
		super();
	}

	/**
	 * Returns the mid column.
	 */
	public String getMapId() {
		return mid;
	}
}
