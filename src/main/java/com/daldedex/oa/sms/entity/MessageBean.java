/*
 * Holds one SMS record from the server, with message number, sender name, called number, text and
 * send time all kept as strings. Equality and hash code depend only on the message number.
 */
package com.daldedex.oa.sms.entity;

public class MessageBean {
	
	private String messageNo;
	private String empNm;
	private String calledNo;
	private String messageText;
	private String sendDt;
	
	public String getMessageNo() {
		return messageNo;
	}
	public void setMessageNo(String messageNo) {
		this.messageNo = messageNo;
	}
	public String getEmpNm() {
		return empNm;
	}
	public void setEmpNm(String empNm) {
		this.empNm = empNm;
	}
	public String getCalledNo() {
		return calledNo;
	}
	public void setCalledNo(String calledNo) {
		this.calledNo = calledNo;
	}
	public String getMessageText() {
		return messageText;
	}
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}
	public String getSendDt() {
		return sendDt;
	}
	public void setSendDt(String sendDt) {
		this.sendDt = sendDt;
	}
	
	/**
	 * Compares messageNo with the messageNo of another MessageBean, or with the argument
	 * itself when it is a String.
	 */
	@Override
	 public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj instanceof MessageBean) {
			String other = ((MessageBean) obj).messageNo;
			return this.messageNo == null ? other == null : this.messageNo.equals(other);
		}
		return this.messageNo != null && this.messageNo.equals(obj);
	 }	

	@Override
	 public int hashCode() {
		// A null number hashes to 0, in step with equals treating two null numbers as equal.
		return this.messageNo == null ? 0 : this.messageNo.hashCode();
	 }
}
