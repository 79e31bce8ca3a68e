/*
 * Serializable holder for one mail's fields, all kept as strings, with plain getters and setters.
 * The title and text setters store the literal 'null', in any case, as an empty string.
 * MailAdapter relies on this when it chooses between title and body.
 */
package com.daldedex.oa.email.entity;

import java.io.Serializable;

public class Mail implements Serializable{
	private static final long serialVersionUID = 1L;
	private String mailNo;
	private String mailBoxNo;
	private String mailBoxName;
	private String mailTitle;
	private String mailText;
	private String sendTime;
	private String sendMan;
	private String overState;
	/**
	 * Public and true by default, so a mail counts as having an attachment unless code sets it
	 * false.
	 */
	public boolean ifHaveAdjunct=true;
	public String getMailNo() {
		return mailNo;
	}
	public void setMailNo(String mailNo) {
		this.mailNo = mailNo;
	}
	public String getMailTitle() {
		return mailTitle;
	}
	public void setMailTitle(String mailTitle) {
		// Example: 'NULL' is stored as ''. The argument must not be null, since equalsIgnoreCase
		// is called on it.
		this.mailTitle = mailTitle.equalsIgnoreCase("null")?"":mailTitle;
	}
	public String getMailText() {
		return mailText;
	}
	public void setMailText(String mailText) {
		this.mailText = mailText.equalsIgnoreCase("null")?"":mailText;
	}
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public String getOverState() {
		return overState;
	}
	public void setOverState(String overState) {
		this.overState = overState;
	}
	public String getSendMan() {
		return sendMan;
	}
	public void setSendMan(String sendMan) {
		this.sendMan = sendMan;
	}
	public String getMailBoxNo() {
		return mailBoxNo;
	}
	public void setMailBoxNo(String mailBoxNo) {
		this.mailBoxNo = mailBoxNo;
	}
	public String getMailBoxName() {
		return mailBoxName;
	}
	public void setMailBoxName(String mailBoxName) {
		this.mailBoxName = mailBoxName;
	}
	
}
