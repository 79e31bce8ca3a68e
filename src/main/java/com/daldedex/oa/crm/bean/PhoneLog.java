/*
 * Holds one call log entry as strings. The date setter turns an epoch-milliseconds string into
 * local yyyy-MM-dd HH:mm:ss text, so getDate returns formatted text, not the raw number.
 */
package com.daldedex.oa.crm.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PhoneLog {
	private String date;
	
	private String phoneNumber;
	
	private String logType;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Input that is not a number throws NumberFormatException.
		Date dt = new Date(Long.parseLong(date));
		String sDateTime = sdf.format(dt);  //得到精确到秒的表示
		this.date = sDateTime;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}
	
}
