/*
 * Plain serializable holder for nine string values, each read and written through a matching
 * getter and setter pair that returns or stores the value exactly as given, with no parsing,
 * defaults or validation.
 */
package com.daldedex.oa.group.entity;

import java.io.Serializable;

public class Group implements Serializable {
	private String ClsNo;
	private String BlKindNo;
	private String BlNo;
	private String BlNm;
	/**
	 * Kept as a String like every other field, so the count moves in and out as text and callers
	 * must parse it themselves; it is null until set.
	 */
	private String UnReadCount;
	/**
	 * From here on the fields are public, so they can be changed directly as well as through the
	 * setters below.
	 */
	public String ListSn;
	public String IfRemind;
	public String DiscussPointNo;
	public String AscrpID;
	
	public String getClsNo() {
		return ClsNo;
	}

	public void setClsNo(String clsNo) {
		this.ClsNo = clsNo;
	}
	
	public String getBlKindNo() {
		return BlKindNo;
	}

	public void setBlKindNo(String blKindNo) {
		this.BlKindNo = blKindNo;
	}
	public String getBlNo() {
		return BlNo;
	}

	public void setBlNo(String blNo) {
		BlNo = blNo;
	}

	public String getBlNm() {
		return BlNm;
	}

	public void setBlNm(String blNm) {
		BlNm = blNm;
	}

	public String getUnReadCount() {
		return UnReadCount;
	}

	public void setUnReadCount(String UnReadCount) {
		this.UnReadCount = UnReadCount;
	}
	
	public String getListSn() {
		return ListSn;
	}

	public void setListSn(String ListSn) {
		this.ListSn = ListSn;
	}
	
	public String getIfRemind() {
		return IfRemind;
	}

	public void setIfRemind(String IfRemind) {
		this.IfRemind = IfRemind;
	}
	
	public String getDiscussPointNo() {
		return DiscussPointNo;
	}

	public void setDiscussPointNo(String DiscussPointNo) {
		this.DiscussPointNo = DiscussPointNo;
	}
	
	public String getAscrpID() {
		return AscrpID;
	}

	public void setAscrpID(String AscrpID) {
		this.AscrpID = AscrpID;
	}
	
}
