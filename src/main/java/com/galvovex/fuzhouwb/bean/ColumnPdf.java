/*
 * Public-field record for a column with a name, a cover path and a list of PDF strings. pdfList
 * starts null.
 */
package com.galvovex.fuzhouwb.bean;

import java.util.ArrayList;

public class ColumnPdf {

	public int journalID;/*栏目ID*/
	public String journalName;/*栏目名称*/
	public String coverPath;/*栏目封面路径*/
	public ArrayList<String> pdfList;
}
