/*
 * Groups the schedules for one day of a week view: that day's own list, a summary list, Chinese
 * weekday labels and a date-type number. The two int setters map an index to a weekday name in
 * different orders. An index outside 0–6 stores an empty string.
 */
package com.daldedex.oa.schedule.entity;

import java.io.Serializable;
import java.util.List;

public class ScheduleOfWeek implements Serializable {
	private static final long serialVersionUID = 1L;
	//周几
	private String weekDate;
	//周几
	private String weekNm;
	//日程列表
	private List<Schedule> list;
	//其他日程的摘要
	private List<Schedule> listSummery;
	
	private int dateType = 0; //日期类型
	
	public String getWeekNm() {
		return weekNm;
	}
	/**
	 * In this method index 0 is Monday: 0 gives 周一 and 6 gives 周日.
	 */
	public void setWeekNm(int weekNm) {
		String temp="";
		switch(weekNm){
		  case 0:
			  temp="周一";
			  break;
		  case 1:
			  temp="周二";
			  break;
		  case 2:
			  temp="周三";
			  break;
		  case 3:
			  temp="周四";
			  break;
		  case 4:
			  temp="周五";
			  break;
		  case 5:
			  temp="周六";
			  break;
		  case 6:
			  temp="周日";
			  break;
		}
		this.weekNm = temp;
	}

	public void setWeekNm(String weekNm) {
		this.weekNm = weekNm;
	}
	
	public String getWeekDate() {
		return weekDate;
	}
	public void setWeekDate(String weekDate) {
		this.weekDate = weekDate;
	}
	
	/**
	 * In this method index 0 is Sunday: 0 gives 周日, 1 gives 周一 and 6 gives 周六.
	 */
	public void setWeekDate(int weekDate) {
		String temp="";
		switch(weekDate){
		  case 0:
			  temp="周日";
			  break;
		  case 1:
			  temp="周一";
			  break;
		  case 2:
			  temp="周二";
			  break;
		  case 3:
			  temp="周三";
			  break;
		  case 4:
			  temp="周四";
			  break;
		  case 5:
			  temp="周五";
			  break;
		  case 6:
			  temp="周六";
			  break;
		}
		this.weekDate = temp;
	}
	
	public List<Schedule> getList() {
		return list;
	}
	public void setList(List<Schedule> list) {
		this.list = list;
	}
	public List<Schedule> getListSummery() {
		return listSummery;
	}
	public void setListSummery(List<Schedule> listSummery) {
		this.listSummery = listSummery;
	}
	public int getDateType() {
		return dateType;
	}
	public void setDateType(int dateType) {
		this.dateType = dateType;
	}
}
