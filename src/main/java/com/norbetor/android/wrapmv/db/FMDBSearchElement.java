/*
 * ORMLite entity for the "history" table. A row either copies every column of a map element
 * through the FMDBMapElement constructor, leaving historyname null until it is set. Or it records
 * a keyword through the (id, historyname) constructor, with the element fields left at null or 0.
 * Only historyname has a setter; the other fields are written by the constructors and by ORMLite
 * when rows are read. Serializable so instances can be passed whole between components.
 */
package com.norbetor.android.wrapmv.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** 用户搜索历史记录 **/
@DatabaseTable(tableName = "history")
public class FMDBSearchElement implements Serializable{

	public int getId() {
		return id;
	}

	public String getMapId() {
		return mid;
	}

	public String getFid() {
		return fid;
	}

	public int getGroupId() {
		return gid;
	}

	public String getFType() {
		return ftype;
	}

	public String getName() {
		return name;
	}

	public String getEname() {
		return ename;
	}

	public long getType() {
		return type;
	}

	public String getTypename() {
		return typename;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public String getAddress() {
		return address;
	}
	
	public String getHistoryname() {
		return historyname;
	}
	
	public void setHistoryname(String pHistoryname) {
		historyname = pHistoryname;
	}

	/**
	 * A plain column, not a generated id, so the value given in a constructor is the value stored.
	 */
	@DatabaseField(columnName = "id")
	int id;
	
	@DatabaseField(columnName = "historyname")
	String historyname;
	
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
	
	@DatabaseField(columnName ="x", dataType=DataType.DOUBLE)
	double x;
	
	@DatabaseField(columnName ="y", dataType=DataType.DOUBLE)
	double y;
	
	@DatabaseField(columnName ="z", dataType=DataType.FLOAT)
	float z;
	
	@DatabaseField(columnName = "address")
	String address;
	
	/**
	 * ORMLite needs this no-argument constructor to build objects from query rows.
	 */
	public FMDBSearchElement() {
		super();
	}
	
	/**
	 * Copies every column, including id, so the history row keeps the map element's id;
	 * historyname is not set.
	 */
	public FMDBSearchElement(FMDBMapElement pMapElement) {
		this.id = pMapElement.id;
		this.address = pMapElement.address;
		this.ename = pMapElement.ename;
		this.fid = pMapElement.fid;
		this.ftype = pMapElement.ftype;
		this.gid = pMapElement.gid;
		this.mid = pMapElement.mid;
		this.name = pMapElement.name;
		this.type = pMapElement.type;
		this.typename = pMapElement.typename;
		this.x = pMapElement.x;
		this.y = pMapElement.y;
		this.z = pMapElement.z;
	}
	
	/**
	 * Keyword history entry: only id and historyname are set, so getMapId returns null and getX
	 * returns 0.
	 */
	public FMDBSearchElement(int pID,String pHistoryname) {
		super();
		id = pID;
		historyname = pHistoryname;
	}
	
}
