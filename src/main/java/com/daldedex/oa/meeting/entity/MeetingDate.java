/*
 * Plain holder for one day of a date-grouped meeting list, with getters and setters only. Nothing
 * is set at construction, so every field, the meeting list included, is null until its setter
 * runs.
 */
package com.daldedex.oa.meeting.entity;

import java.util.ArrayList;

/**
 * 某一天的会议：日期、显示用的日期文本及当天的会议列表。
 */
public class MeetingDate {

	private String date;
	private String showDate;
	private ArrayList<Meeting> mettings;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getShowDate() {
		return showDate;
	}

	public void setShowDate(String showDate) {
		this.showDate = showDate;
	}

	public ArrayList<Meeting> getMettings() {
		return mettings;
	}

	public void setMettings(ArrayList<Meeting> mettings) {
		this.mettings = mettings;
	}
}
