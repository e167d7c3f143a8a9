/*
 * Holds one voting item: its id, its question as a string map and its answer options as a list of
 * maps.
 */
package com.galvovex.fuzhouwb.bean;

import java.util.ArrayList;
import java.util.Map;

public class BallotBean {
	private Map<String,String> mapItemProblem;
	/**
	 * The setter keeps the caller's list object, so changes the caller makes to it afterwards are
	 * visible through getArrItemAnswer.
	 */
	private ArrayList<Map<String, String>> arrItemAnswer;
	/**
	 * This field has a setter but no getter, so it can be written but not read back through this
	 * class.
	 */
	private String itemID;
	public void setArrItemAnswer(ArrayList<Map<String, String>> arrItemAnswer) {
		this.arrItemAnswer = arrItemAnswer;
	}
	public void setItemID(String itemID) {
		this.itemID = itemID;
	}
	public void setMapItemProblem(Map<String, String> mapItemProblem) {
		this.mapItemProblem = mapItemProblem;
	}
	public Map<String, String> getMapItemProblem() {
		return mapItemProblem;
	}
	public ArrayList<Map<String, String>> getArrItemAnswer() {
		return arrItemAnswer;
	}
}
