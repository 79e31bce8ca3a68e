/*
 * Serializable holder for one contact person of a customer: each field is written through a setter
 * with no checks and stays null until set, so readers must allow null.
 */
package com.daldedex.oa.crm.bean;

import java.io.Serializable;

/**
 * CRM 客户联系人：编号、姓名、助记码、办公电话、手机及所属客户。作为 Intent 参数传递。
 */
public class CrmEmp implements Serializable {

	/**
	 * Fixed serialization id; changing it stops instances serialized under the old id from being
	 * read back.
	 */
	private static final long serialVersionUID = 1L;

	private String empNo;
	private String empName;
	private String empCode;
	private String empPhone;
	private String empCellPhone;
	private String empCompany;
	private String empComNo;

	public String getEmpNo() {
		return empNo;
	}

	public void setEmpNo(String empNo) {
		this.empNo = empNo;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getEmpCode() {
		return empCode;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

	public String getEmpPhone() {
		return empPhone;
	}

	public void setEmpPhone(String empPhone) {
		this.empPhone = empPhone;
	}

	public String getEmpCellPhone() {
		return empCellPhone;
	}

	public void setEmpCellPhone(String empCellPhone) {
		this.empCellPhone = empCellPhone;
	}

	public String getEmpCompany() {
		return empCompany;
	}

	public void setEmpCompany(String empCompany) {
		this.empCompany = empCompany;
	}

	public void setEmpComNo(String empComNo) {
		this.empComNo = empComNo;
	}
}
