/*
 * Describes one saved item and builds local storage paths for it from a base directory, its
 * attribute id and its news id. The path methods only build strings and create nothing on disk.
 */
package com.galvovex.fuzhouwb.bean;

import java.io.File;

public class Collect {
    private String theUrl;//文件路径
    private String theIcon;//图片路径
    private String theTitle;//标题
    private String theAbstract;//摘要
    /**
     * Both ids default to 0 until set, so a path built before the setters run contains 0 in their
     * place.
     */
    private int theNewsID;//文件ID
    private int theAttrID;
    private int collectID;
    
    public int getCollectID() {
		return collectID;
	}


	public void setCollectID(int collectID) {
		this.collectID = collectID;
	}


	public String getTheUrl() {
		return theUrl;
	}


	public void setTheUrl(String theUrl) {
		this.theUrl = theUrl;
	}




	public String getTheIcon() {
		return theIcon;
	}


	public void setTheIcon(String theIcon) {
		this.theIcon = theIcon;
	}


	public String getTheTitle() {
		return theTitle;
	}


	public void setTheTitle(String theTitle) {
		this.theTitle = theTitle;
	}


	public String getTheAbstract() {
		return theAbstract;
	}


	public void setTheAbstract(String theAbstract) {
		this.theAbstract = theAbstract;
	}


	public int getTheNewsID() {
		return theNewsID;
	}


	public void setTheNewsID(int theNewsID) {
		this.theNewsID = theNewsID;
	}


	public int getTheAttrID() {
		return theAttrID;
	}


	public void setTheAttrID(int theAttrID) {
		this.theAttrID = theAttrID;
	}


	/**
	 * Builds dir/attrId/attId_<attr>_newsId_<news>. For example, strDir "/c", attr 3 and news 42
	 * with a '/' separator give "/c/3/attId_3_newsId_42".
	 */
	public String toFile(String strDir){
    	String filename = strDir+File.separator+
		getTheAttrID()+File.separator+
		"attId_"+getTheAttrID()+"_newsId_"+getTheNewsID();
    	return filename;
    }
    /**
     * Shares the first two levels with toFile but ends in the bare news id, for example "/c/3/42".
     * The file name and the folder name for one item therefore sit side by side under the
     * attribute directory.
     */
    public String toFolder(String strDir){
    	String filename = strDir+File.separator+
		getTheAttrID()+File.separator+
		getTheNewsID();
    	return filename;
    }
}
