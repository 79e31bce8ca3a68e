/*
 * Serializable bean for the current user's name, password, phone and account code.
 */
package com.daldedex.oa.config.entity;

import java.io.Serializable;

/**
 * 当前用户（管理员）自己的姓名、密码、电话和帐号，保存在 IniConfig 中。
 */
public class Self implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only name starts as an empty string; the other fields start null.
	 */
	private String name = "";
	private String password;
	private String phone;
	private String userCode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * phone and userCode can be set but have no getters in this class.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}
