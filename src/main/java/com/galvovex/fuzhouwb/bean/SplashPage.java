/*
 * Describes one launch image together with its download URL and file name. It can be serialized,
 * and it orders itself by displayOrder from highest to lowest.
 */
package com.galvovex.fuzhouwb.bean;

import java.io.Serializable;

public class SplashPage implements Serializable,Comparable<SplashPage>{

	/**
	 * An explicit version id keeps the serialized form's version fixed, instead of letting it be
	 * computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private  int pageId;//应用启动图ID,用于文件命名，全局唯一
	private  String pageName;//启动图名称
	private  int pageType;//启动图类型0-1分钟;1-常驻
	private  String residenceTime;//启动图驻留时间
	private  int displayOrder;//显示序号:从小到大:由大到小显示
	private String fileUrl;//Splash下载地址
	private String fileName;//Splash名称
	
	public int getPageId() {
		return pageId;
	}
	public void setPageId(int pageId) {
		this.pageId = pageId;
	}
	public String getPageName() {
		return pageName;
	}
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	public int getPageType() {
		return pageType;
	}
	public void setPageType(int pageType) {
		this.pageType = pageType;
	}
	public String getResidenceTime() {
		return residenceTime;
	}
	public void setResidenceTime(String residenceTime) {
		this.residenceTime = residenceTime;
	}
	public int getDisplayOrder() {
		return displayOrder;
	}
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	/**
	 * Leaves the int fields at 0 and the string fields null.
	 */
	public SplashPage() {
		super();
	}

	/**
	 * Subtracts this order from the other's, so a higher displayOrder sorts first: orders 1 and 5
	 * sort as 5, 1. Values far apart with opposite signs can overflow the int difference.
	 */
	@Override
	public int compareTo(SplashPage another) {
		return (another.getDisplayOrder()-this.getDisplayOrder());
	}
	/**
	 * Lists every field in brackets for logging.
	 */
	@Override
	public String toString() {
		return "pageId:[ "+pageId+" ], pageName:[ "+pageName+" ], pageType:[ "+pageType+" ], residenceTime:[ "+residenceTime+" ], displayOrder:[ "+displayOrder
				+" ], fileUrl:[ "+fileUrl+" ] ], fileName:[ "+fileName+" ]";
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * Sets all seven fields in one call.
	 */
	public SplashPage(int pageId, String pageName, int pageType,String residenceTime,
			int displayOrder, String fileUrl, String fileName) {
		super();
		this.pageId = pageId;
		this.pageName = pageName;
		this.pageType = pageType;
		this.residenceTime = residenceTime;
		this.displayOrder = displayOrder;
		this.fileUrl = fileUrl;
		this.fileName = fileName;
	}
	
	
}
