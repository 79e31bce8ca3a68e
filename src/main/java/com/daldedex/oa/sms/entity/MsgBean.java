/*
 * Plain holder for a message number, content, target phone and send status, all strings, with
 * getters and setters that do no checks.
 */
package com.daldedex.oa.sms.entity;

public class MsgBean { 
	private String mNo;
	private String mContent;
	private String tPhone;
	
	//记录发送状态,新建时赋值为-1
	private String type = "-1";
	
	public String getmNo() {
		return mNo;
	}
	public void setmNo(String mNo) {
		this.mNo = mNo;
	}
	public String getmContent() {
		return mContent;
	}
	public void setmContent(String mContent) {
		this.mContent = mContent;
	}
	public String gettPhone() {
		return tPhone;
	}
	public void settPhone(String tPhone) {
		this.tPhone = tPhone;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
