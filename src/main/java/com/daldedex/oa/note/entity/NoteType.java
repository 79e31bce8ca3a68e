/*
 * Serializable value object for a note type, read back from an Intent extra by NoteAddActivity;
 * its equality rests on tid alone.
 */
package com.daldedex.oa.note.entity;

import java.io.Serializable;

public class NoteType implements Serializable{
	private static final long serialVersionUID = -6183957382499559225L;

	//文档类型1=博客2=知识
	private String tDocType;
	
	public String gettDocType() {
		return tDocType;
	}

	/**
	 * Setting the doc type also derives tDocTypeNm for codes "1" and "2"; any other code leaves
	 * the previous name in place.
	 */
	public void settDocType(String tDocType) {
		this.tDocType = tDocType;
		if (tDocType.equalsIgnoreCase("1"))
			tDocTypeNm="博客";
		else if (tDocType.equalsIgnoreCase("2"))
			tDocTypeNm ="知识";
	}

	private String tDocTypeNm;	
	public String gettDocTypeNm() {
		return tDocTypeNm;
	}

	public void settDocTypeNm(String tDocTypeNm) {
		this.tDocTypeNm = tDocTypeNm;
	}

	private String tid;
	private String tName;
	private String tCount;	
	
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String gettName() {
		return tName;
	}
	public void settName(String tName) {
		this.tName = tName;
	}
	public String gettCount() {
		return tCount;
	}
	public void settCount(String tCount) {
		this.tCount = tCount;
	}		

	/**
	 * Two types are equal when their tid strings match, which lets List.remove find an entry with
	 * a probe that holds only a tid.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this.tid.equals(((NoteType)obj).tid))
		{
			return true;
		}
		return false;
	}
	
}
