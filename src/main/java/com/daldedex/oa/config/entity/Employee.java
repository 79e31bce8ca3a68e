/*
 * Serializable bean of six String fields with plain getters and setters; none is checked and all
 * start as null, so callers must handle missing values such as an unset phone.
 */
package com.daldedex.oa.config.entity;

import java.io.Serializable;

/**
 * 员工：编号、姓名、电话、帐号及电脑端/手机端在线状态。作为 Intent 参数传递。
 */
public class Employee implements Serializable {

	private static final long serialVersionUID = 1L;

	private String empNo;
	private String name;
	private String phone;
	private String empCode;
	/**
	 * The field name starts with capitals, so its accessors are getPCOnLine and setPCOnLine.
	 */
	private String PCOnLine;
	private String phoneOnLine;

	public String getEmpNo() {
		return empNo;
	}

	public void setEmpNo(String empNo) {
		this.empNo = empNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmpCode() {
		return empCode;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

	public String getPCOnLine() {
		return PCOnLine;
	}

	public void setPCOnLine(String PCOnLine) {
		this.PCOnLine = PCOnLine;
	}

	public String getPhoneOnLine() {
		return phoneOnLine;
	}

	public void setPhoneOnLine(String phoneOnLine) {
		this.phoneOnLine = phoneOnLine;
	}
}
