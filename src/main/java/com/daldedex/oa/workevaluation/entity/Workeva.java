/*
 * Serializable record of one work log entry, kept entirely as strings. LogMainActivity fills most
 * of its fields from same-named DataSet columns and passes whole lists of it between activities in
 * an Intent, which is why it must stay Serializable.
 */
package com.daldedex.oa.workevaluation.entity;

import java.io.Serializable;

public class Workeva implements Serializable {

	private static final long serialVersionUID = 4151090296307822719L;

	private String docNo;
	private String docName;
	private String docText;
	private String empNo;
	private String kindNo;
	private String courseType;
	private String docDt;

	public String getDocNo() {
		return docNo;
	}

	public void setDocNo(String docNo) {
		this.docNo = docNo;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getDocText() {
		return docText;
	}

	public void setDocText(String docText) {
		this.docText = docText;
	}

	public String getEmpNo() {
		return empNo;
	}

	public void setEmpNo(String empNo) {
		this.empNo = empNo;
	}

	public String getKindNo() {
		return kindNo;
	}

	public void setKindNo(String kindNo) {
		this.kindNo = kindNo;
	}

	public String getCourseType() {
		return courseType;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public String getDocDt() {
		return docDt;
	}

	public void setDocDt(String docDt) {
		this.docDt = docDt;
	}

	/**
	 * Display label filled by fillWorkevaList: the entry date as MM.dd, or an empty string when
	 * the previous row had the same label, so only the first row of each day shows it.
	 */
	public String docResultDt;
}
