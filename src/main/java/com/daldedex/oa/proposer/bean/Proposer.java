/*
 * Plain holder for one proposal's fields, all kept as strings as received. Every field starts null
 * until its setter runs, and none of them is checked or parsed here.
 */
package com.daldedex.oa.proposer.bean;

/**
 * 提案：编号、名称、提案号、简称和日期。
 */
public class Proposer {

	private String proNo;
	private String proName;
	private String proNumber;
	private String proAbbreviation;
	private String proDate;

	public String getProNo() {
		return proNo;
	}

	public void setProNo(String proNo) {
		this.proNo = proNo;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getProNumber() {
		return proNumber;
	}

	public void setProNumber(String proNumber) {
		this.proNumber = proNumber;
	}

	public String getProAbbreviation() {
		return proAbbreviation;
	}

	public void setProAbbreviation(String proAbbreviation) {
		this.proAbbreviation = proAbbreviation;
	}

	public void setProDate(String proDate) {
		this.proDate = proDate;
	}
}
