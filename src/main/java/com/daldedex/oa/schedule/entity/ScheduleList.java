/*
 * Plain holder for one day's schedules. The date and the list stay null until set, and the list is
 * stored as passed.
 */
package com.daldedex.oa.schedule.entity;

import java.util.ArrayList;

/**
 * 某一天的日程：日期及当天的日程列表。
 */
public class ScheduleList {

	private String date;
	private ArrayList<Schedule> schedules;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<Schedule> getSchedules() {
		return schedules;
	}

	public void setSchedules(ArrayList<Schedule> schedules) {
		this.schedules = schedules;
	}
}
