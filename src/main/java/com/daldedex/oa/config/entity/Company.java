/*
 * Serializable bean of three String fields with plain getters and setters and no checks; all start
 * as null.
 */
package com.daldedex.oa.config.entity;

import java.io.Serializable;

/**
 * 商号（公司）。companyCode 为商号编号；companyName 为商号名称；
 * companyNm 由调用方各自赋值：设置向导中存商号代码 ComCode，报销选择商号时存商号名称 ComNm。
 */
public class Company implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances compatible while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String companyCode;
	private String companyName;
	private String companyNm;

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyNm() {
		return companyNm;
	}

	public void setCompanyNm(String companyNm) {
		this.companyNm = companyNm;
	}
}
