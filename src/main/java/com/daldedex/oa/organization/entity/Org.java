/*
 * Holds one organization's code and name for passing in an Intent, plus a common-use flag that
 * stays false until set.
 */
package com.daldedex.oa.organization.entity;

import java.io.Serializable;

/**
 * 组织：编号、名称，comUse 表示是否常用。作为 Intent 参数传递。
 */
public class Org implements Serializable {

	/**
	 * Fixed serialization version for Intent transport.
	 */
	private static final long serialVersionUID = 1L;

	private String orgNo;
	private String orgName;
	private boolean comUse;

	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setComUse(boolean comUse) {
		this.comUse = comUse;
	}
}
