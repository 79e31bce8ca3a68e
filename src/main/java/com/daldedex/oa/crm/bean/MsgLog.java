/*
 * Plain holder for one SMS record; every field is a String, and only the date is changed on the
 * way in.
 */
package com.daldedex.oa.crm.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 与客户联系人的短信记录：号码、时间、联系人、内容和类型（"1" 为收到的短信）。
 */
public class MsgLog {

	private String address;
	private String date;
	private String person;
	private String body;
	private String type;

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		// 短信库中的时间是毫秒数，例如 "0" 得到 1970-01-01 加时区；不是数字时原样保存。
		try {
			// A new formatter is built on each call and uses the default time zone and locale.
			this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(date)));
		} catch (NumberFormatException e) {
			this.date = date;
		}
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
