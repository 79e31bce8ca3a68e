/*
 * Serializable holder for an article's number, title, text, date, author and audit state, all
 * Strings set by the caller; the author number and audit state have setters but no getters.
 */
package com.daldedex.oa.blog.entity;

import java.io.Serializable;

/**
 * 博客文章：编号、标题、正文、发表时间、作者及审核状态。作为 Intent 参数传递。
 */
public class Blog implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances compatible as long as the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private String docNo;
	private String docName;
	private String docText;
	private String docDt;
	private String empNo;
	private String empNm;
	private String auditState;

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

	public String getDocDt() {
		return docDt;
	}

	public void setDocDt(String docDt) {
		this.docDt = docDt;
	}

	public void setEmpNo(String empNo) {
		this.empNo = empNo;
	}

	public String getEmpNm() {
		return empNm;
	}

	public void setEmpNm(String empNm) {
		this.empNm = empNm;
	}

	public void setAuditState(String auditState) {
		this.auditState = auditState;
	}
}
