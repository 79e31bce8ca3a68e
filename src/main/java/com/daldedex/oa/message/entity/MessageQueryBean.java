/*
 * Carries the search conditions for a message query: sender number and name, start and end date,
 * search text and message number, all held as strings.
 */
package com.daldedex.oa.message.entity;

import java.io.Serializable;

public class MessageQueryBean implements Serializable {
	/**
	 * 查询条件实体类
	 */
	private String GetSendManNo;
	private String GetSendManNm;
	private String StartDate;
	private String EndDate;
	private String InfoText;
	private String InfoNo;

	/**
	 * The accessors use capitalized Set and Get prefixes, so tools that find bean properties by
	 * lowercase get and set prefixes will not see these fields.
	 */
	public void SetGetSendManNo(String ManNo) {
		this.GetSendManNo = ManNo;
	}

	public String GetGetSendManNo() {
		return this.GetSendManNo;
	}

	public void SetGetSendManNm(String ManNm) {
		this.GetSendManNm = ManNm;
	}

	public String GetGetSendManNm() {
		return this.GetSendManNm;
	}

	public void SetStartDate(String aDate) {
		this.StartDate = aDate;
	}

	public String GetStartDate() {
		return this.StartDate;
	}

	public void SetEndDate(String aDate) {
		this.EndDate = aDate;
	}

	public String GetEndDate() {
		return this.EndDate;
	}

	public void SetInfoText(String atext) {
		this.InfoText = atext;
	}

	public String GetInfoText() {
		return this.InfoText;
	}

	public void SetInfoNo(String no) {
		this.InfoNo = no;
	}

	public String GetInfoNo() {
		return this.InfoNo;
	}
}
