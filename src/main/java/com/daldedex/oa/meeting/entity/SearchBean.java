/*
 * Carries meeting search criteria as plain strings, with one getter and setter per field. It does
 * not check or parse the dates. Because it is Serializable, a whole instance can be put into an
 * Intent extra and read back on the next screen.
 */
package com.daldedex.oa.meeting.entity;

import java.io.Serializable;

/**
 * 会议查询条件：召集人编号和姓名、开始和结束日期、关键字。作为 Intent 参数传递。
 */
public class SearchBean implements Serializable {

	/**
	 * Fixed serialization version, so a serialized instance reads back only into a class declaring
	 * the same number.
	 */
	private static final long serialVersionUID = 1L;

	private String converneNo;
	private String converneNm;
	private String startDate;
	private String endDate;
	private String keyword;

	public String getConverneNo() {
		return converneNo;
	}

	public void setConverneNo(String converneNo) {
		this.converneNo = converneNo;
	}

	public String getConverneNm() {
		return converneNm;
	}

	public void setConverneNm(String converneNm) {
		this.converneNm = converneNm;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
