/*
 * Two-field bean. The fixed serialVersionUID keeps serialized instances readable as long as the
 * fields stay compatible.
 */
package com.daldedex.oa.base.entity;

import java.io.Serializable;

/**
 * 用户：编号与姓名。放在 Intent 的 HashMap 中传递，因此可序列化。
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uCode;
	private String uName;

	public String getuCode() {
		return uCode;
	}

	public void setuCode(String uCode) {
		this.uCode = uCode;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}
}
