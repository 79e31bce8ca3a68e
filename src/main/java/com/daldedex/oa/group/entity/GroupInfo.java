/*
 * Plain serializable holder for one message: its number, its parent number and number path, the
 * sender's number and name, the text, send time, attachment-list number, two Aite lists and a send
 * type. All eleven values are strings, stored and returned unchanged by matching getter and setter
 * pairs with no parsing or validation.
 */
package com.daldedex.oa.group.entity;

import java.io.Serializable;

public class GroupInfo implements Serializable {
	private String InfoNo;
	private String ParentInfoNo;
	/**
	 * Only InfoNo and ParentInfoNo are private; this field and every one after it are public and
	 * can be set directly.
	 */
	public String NoPath; // 路径编号
	public String SendManNo; //发送人编号
	public String SendManNm; //发送人姓名
	public String infoText; //发送消息内容
	/**
	 * Send time is held as raw text, so ordering or formatting it is left to the caller.
	 */
	public String SendTime;
	public String AdjunctNo; // 附件列表编号
	/**
	 * The Aite number and name lists are two separate strings; nothing here keeps them the same
	 * length or in step.
	 */
	public String AiteEmpNoList;
	public String AiteEmpNmList;
	public String SendType;
	
	public String getInfoNo() {
		return InfoNo;
	}
	public void setInfoNo(String infoNo) {
		InfoNo = infoNo;
	}

	public String getParentInfoNo() {
		return ParentInfoNo;
	}

	public void setParentInfoNo(String ParentInfoNo) {
		this.ParentInfoNo = ParentInfoNo;
	}
	
	public String getNoPath() {
		return NoPath;
	}

	public void setNoPath(String NoPath) {
		this.NoPath = NoPath;
	}
	
	public String getSendManNo() {
		return SendManNo;
	}

	public void setSendManNo(String SendManNo) {
		this.SendManNo = SendManNo;
	}
	
	public String getSendManNm() {
		return SendManNm;
	}

	public void setSendManNm(String SendManNm) {
		this.SendManNm = SendManNm;
	}
	
	public String getInfoText() {
		return infoText;
	}

	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}
	
	public String getSendTime() {
		return SendTime;
	}
	
	public void setSendTime(String SendTime){
		this.SendTime = SendTime;
	}
	
	public String getAdjunctNo(){
		return AdjunctNo;
	}
	
	public void setAdjunctNo(String AdjunctNo){
		this.AdjunctNo = AdjunctNo;
	}
	
	public String getAiteEmpNoList() {
		return AiteEmpNoList;
	}

	public void setAiteEmpNoList(String AiteEmpNoList) {
		this.AiteEmpNoList = AiteEmpNoList;
	}
	
	public String getAiteEmpNmList() {
		return AiteEmpNmList;
	}

	public void setAiteEmpNmList(String AiteEmpNmList) {
		this.AiteEmpNmList = AiteEmpNmList;
	}
	
	public String getSendType() {
		return SendType;
	}

	public void setSendType(String SendType) {
		this.SendType = SendType;
	}
	

}
