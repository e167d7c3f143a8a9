/*
 * Describes one news column by its id, name, version, image URL and a top count.
 */
package com.galvovex.fuzhouwb.bean;

public class Column {
	/**
	 * Public, unlike the other fields, so it can be assigned directly as well as through
	 * setColumnID.
	 */
	public int columnID;
	private String columnName;
	private int columnVersion = 0;
	/**
	 * Starts empty rather than null, unlike columnName, which stays null until setColumnName is
	 * called.
	 */
	private String columnImgUrl = "";
	private int columnTopNum = 0;
	
	
	
	public int getColumnTopNum() {
		return columnTopNum;
	}
	public void setColumnTopNum(int columnTopNum) {
		this.columnTopNum = columnTopNum;
	}
	public int getColumnID() {
		return columnID;
	}
	public void setColumnID(int columnID) {
		this.columnID = columnID;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	
	public int getColumnVersion() {
		return columnVersion;
	}
	
	public void setColumnVersion(int columnVersion) {
		this.columnVersion = columnVersion;
	}
	
	public String getColumnImgUrl() {
		return columnImgUrl;
	}
	
	public void setColumnImgUrl(String columnImgUrl) {
		this.columnImgUrl = columnImgUrl;
	}
}
