/*
 * Serializable holder for one mailbox's name, number, department name and count, all kept as
 * strings. MailBoxAdapter compares the count as text and hides '0' and 'null'.
 */
package com.daldedex.oa.email.entity;

import java.io.Serializable;

public class MailBox implements Serializable{
	private String mailBoxName;
	private String unOverCount;
	private String mailBoxNo;
	private String deptName;
	public String getMailBoxName() {
		return mailBoxName;
	}
	public void setMailBoxName(String mailBoxName) {
		this.mailBoxName = mailBoxName;
	}
	public String getUnOverCount() {
		return unOverCount;
	}
	public void setUnOverCount(String unOverCount) {
		this.unOverCount = unOverCount;
	}
	public String getMailBoxNo() {
		return mailBoxNo;
	}
	public void setMailBoxNo(String mailBoxNo) {
		this.mailBoxNo = mailBoxNo;
	}
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	
	
}
