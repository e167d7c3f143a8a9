/*
 * Holds plain integer counters for one ad slot: the column it belongs to, how many ads exist,
 * which one is showing and a version. All of them start at 0.
 */
package com.galvovex.fuzhouwb.bean;

public class AdInfoBean {
	/**
	 * Leaves every field at its zero starting value.
	 */
	public AdInfoBean()
	{
		
	}
	private int iColumnId = 0;//频道ID	
	private int iAdColumnId = 0;//启动页频道
	private int iAdCount = 0;//广告总数量
	/**
	 * Nothing here checks this index against iAdCount, so stepping past the last ad is left to
	 * whoever calls the setter.
	 */
	private int iAdShowIndex = 0;//广告播放索引0-iAdCount-1
	private int iAdVersion = 0;
	public int getiColumnId() {
		return iColumnId;
	}
	public void setiColumnId(int iColumnId) {
		this.iColumnId = iColumnId;
	}
	
	public int getiAdColumnId() {
		return iAdColumnId;
	}
	
	public void setiAdColumnId(int iAdColumnId) {
		this.iAdColumnId = iAdColumnId;
	}
	
	public int getiAdCount() {
		return iAdCount;
	}
	public void setiAdCount(int iAdCount) {
		this.iAdCount = iAdCount;
	}
	public int getiAdShowIndex() {
		return iAdShowIndex;
	}
	public void setiAdShowIndex(int iAdShowIndex) {
		this.iAdShowIndex = iAdShowIndex;
	}
	public int getiAdVersion() {
		return iAdVersion;
	}
	public void setiAdVersion(int iAdVersion) {
		this.iAdVersion = iAdVersion;
	}
}
