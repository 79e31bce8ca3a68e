/*
 * Serializable holder for one customer record: each field is read and written only through its own
 * getter and setter, with no checks, so any field stays null until set. The contact list travels
 * inside the same object when a customer is passed between screens.
 */
package com.daldedex.oa.crm.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * CRM 客户：编号、名称、助记码、地区、地址、邮编、备注及联系人列表。作为 Intent 参数传递。
 */
public class CrmCust implements Serializable {

	/**
	 * Fixed serialization id; changing it stops instances serialized under the old id from being
	 * read back.
	 */
	private static final long serialVersionUID = 1L;

	private String custNo;
	private String custName;
	private String custCode;
	private String areaNm;
	private String addresse;
	private String mailNo;
	private String memo;
	/**
	 * Declared as ArrayList, a Serializable type, so the contacts serialize with the customer; the
	 * setter keeps the caller's own list, so later changes to that list show here too.
	 */
	private ArrayList<CrmEmp> linkManList;

	public String getCustNo() {
		return custNo;
	}

	public void setCustNo(String custNo) {
		this.custNo = custNo;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getCustCode() {
		return custCode;
	}

	public void setCustCode(String custCode) {
		this.custCode = custCode;
	}

	public String getAreaNm() {
		return areaNm;
	}

	public void setAreaNm(String areaNm) {
		this.areaNm = areaNm;
	}

	public String getAddresse() {
		return addresse;
	}

	public void setAddresse(String addresse) {
		this.addresse = addresse;
	}

	public String getMailNo() {
		return mailNo;
	}

	public void setMailNo(String mailNo) {
		this.mailNo = mailNo;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public ArrayList<CrmEmp> getLinkManList() {
		return linkManList;
	}

	public void setLinkManList(ArrayList<CrmEmp> linkManList) {
		this.linkManList = linkManList;
	}
}
