/*
 * Serializable bean of four String fields for an SMS site, with plain getters and setters.
 */
package com.daldedex.oa.config.entity;

import java.io.Serializable;

/**
 * 短信发送站点：编号、名称、状态（"1" 为已审核）和电话。
 */
public class SmsSite implements Serializable {

	private static final long serialVersionUID = 1L;

	private String smsNo;
	private String smsName;
	/**
	 * status is a String, so a check against "1" must compare text, not a number.
	 */
	private String status;
	private String phone;

	public String getSmsNo() {
		return smsNo;
	}

	public void setSmsNo(String smsNo) {
		this.smsNo = smsNo;
	}

	public String getSmsName() {
		return smsName;
	}

	public void setSmsName(String smsName) {
		this.smsName = smsName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
