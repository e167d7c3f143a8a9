/*
 * Holds one ad's settings as mutable fields: an integer file id, several text and URL strings, and
 * an optional loaded image. Every string field starts as an empty string rather than null, the id
 * starts at 0 and the image starts at null. Until a setter runs, each string getter returns "" and
 * getDrawAdImg returns null. Each setter stores the value it is given without any check, so a
 * caller can still put null back into a string field.
 */
package com.galvovex.fuzhouwb.bean;

import android.graphics.drawable.Drawable;

/*
 *广告配置信息 bean
 */
public class AdConfigBean {
	/**
	 * Zero until set, so an unset id and a real id of 0 read the same.
	 */
	private int iAdFileId = 0;
	private String strAdTitle = "";
	private String strAdAttAbstract = "";
	private String strAdPublishtime = "";
	private String strAdImageUrl = "";
	private String strAdVideoUrl = "";
	private String strAdContentUrl = "";
	private String strAdShareUrl = "";
	private String strPhoneImageUrl = "";
	/**
	 * Stored as a string, so any numeric comparison of versions needs the caller to parse it
	 * first.
	 */
	private String strAdContentVersion ="";
	/**
	 * Null until setDrawAdImg is called, so anything that draws from it must check for null first.
	 */
	private Drawable drawAdImg = null;
	
	
	public int getiAdFileId() {
		return iAdFileId;
	}
	public void setiAdFileId(int iAdFileId) {
		this.iAdFileId = iAdFileId;
	}
	public String getStrAdTitle() {
		return strAdTitle;
	}
	public void setStrAdTitle(String strAdTitle) {
		this.strAdTitle = strAdTitle;
	}
	public String getStrAdAttAbstract() {
		return strAdAttAbstract;
	}
	public void setStrAdAttAbstract(String strAdAttAbstract) {
		this.strAdAttAbstract = strAdAttAbstract;
	}
	
	public String getStrAdPublishtime() {
		return strAdPublishtime;
	}
	
	public void setStrAdPublishtime(String strAdPublishtime) {
		this.strAdPublishtime = strAdPublishtime;
	}
	
	public String getStrAdImageUrl() {
		return strAdImageUrl;
	}
	public void setStrAdImageUrl(String strAdImageUrl) {
		this.strAdImageUrl = strAdImageUrl;
	}
	public String getStrAdVideoUrl() {
		return strAdVideoUrl;
	}
	public void setStrAdVideoUrl(String strAdVideoUrl) {
		this.strAdVideoUrl = strAdVideoUrl;
	}
	public String getStrAdContentUrl() {
		return strAdContentUrl;
	}
	public void setStrAdContentUrl(String strAdContentUrl) {
		this.strAdContentUrl = strAdContentUrl;
	}
	public String getStrAdShareUrl() {
		return strAdShareUrl;
	}
	public void setStrAdShareUrl(String strAdShareUrl) {
		this.strAdShareUrl = strAdShareUrl;
	}
	public String getStrPhoneImageUrl() {
		return strPhoneImageUrl;
	}
	public void setStrPhoneImageUrl(String strPhoneImageUrl) {
		this.strPhoneImageUrl = strPhoneImageUrl;
	}
	public String getStrAdContentVersion() {
		return strAdContentVersion;
	}
	public void setStrAdContentVersion(String strAdContentVersion) {
		this.strAdContentVersion = strAdContentVersion;
	}
	public Drawable getDrawAdImg() {
		return drawAdImg;
	}
	
	public void setDrawAdImg(Drawable drawAdImg) {
		this.drawAdImg = drawAdImg;
	}
}
