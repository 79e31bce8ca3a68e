/*
 * Plain holder grouping the day entries of one week under a week key. Both fields stay null until
 * set, and the day list is stored as passed.
 */
package com.daldedex.oa.meeting.entity;

import java.util.List;

/**
 * 某一周的会议：week 为 "年,周"，md4W 为该周每天的会议。
 */
public class MeetingDate4Week {

	private String week;
	private List<MeetingDate> md4W;

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public List<MeetingDate> getMd4W() {
		return md4W;
	}

	public void setMd4W(List<MeetingDate> md4W) {
		this.md4W = md4W;
	}
}
