/*
 * Tracks one downloadable issue: its ids, cover paths, package URL and size, and its download
 * progress. It derives a journal id and the local PDF and XML file paths from its own strings.
 */
package com.galvovex.fuzhouwb.bean;

import com.galvovex.fuzhouwb.common.FileUtils;

import java.io.File;

public class PdfDownloadListInfo {
	public static final String  SEP = "@";
	// 刊物id 刊物期次id
	public int journalID;
	public int issueID;
	public String issueMagguID;
	
	
	public String issueName;//期刊名称
	// 大封面路径
	public String coverPath_Max;
	// 中封面路径
	public String coverPath_Medium;
	// 小封面路径
	public String coverPath_Min;
	// 发布时间
	public String publishedDate;
	// 数据包url
	public String dataPackageURL;
	// 数据包大小
	public int dataPackageSize;
	// 下载等待 0， 1是没有下载，2，是下载中，3，下载停止，4，下载完成
	public int downloadState = 1;
	// 已经下载文件的size
	public volatile int downloadedFileSize = 0;
	// 是否删除显示
	public boolean deleteImageVisible = false;
	
	/**
	 * Parses the text before the first "@", so "12@345" gives 12. With no "@" it returns 0, and a
	 * non-numeric prefix throws NumberFormatException.
	 */
	public static final int getJournalId(String issueMagguID){
		int jounral= 0;
		int end = issueMagguID.indexOf(SEP);
		if(end != -1){
			String journalString= issueMagguID.substring(0, end);
			jounral = Integer.valueOf(journalString);
		}
		return jounral;
		
	}

	/**
	 * pdf文件地址
	 */
	public String getPdfFilename(){
		return FileUtils.DIR_DOWNLOAD+File.separator +
				issueMagguID + File.separator +	 dataPackageURL.substring(dataPackageURL.lastIndexOf("/") + 1 , dataPackageURL.lastIndexOf(".")) +".pdf";
	}
	
	/**
	 * Builds the same path as getPdfFilename but ending in .xml. The base name is taken from after
	 * the last '/' up to the last '.', so "a/b/p1.zip" gives p1.xml, which means dataPackageURL
	 * must contain a '.' after its last '/'.
	 */
	public String getXmlFilename(){
		return FileUtils.DIR_DOWNLOAD+File.separator +
				issueMagguID + File.separator +	 dataPackageURL.substring(dataPackageURL.lastIndexOf("/") + 1 , dataPackageURL.lastIndexOf(".")) +".xml";
	}
	
	
	/**
	 * Returns to state 1 with zero progress and hidden delete image, and leaves the ids, URL and
	 * size unchanged.
	 */
	public void resetState(){
		downloadState = 1;
		downloadedFileSize = 0;
		deleteImageVisible = false;
	}
	
	/**
	 * Tests exact equality of the two counts. With dataPackageSize still 0 and nothing downloaded,
	 * this returns true.
	 */
	public boolean getFinished(){
		return dataPackageSize == downloadedFileSize;
	}
}
