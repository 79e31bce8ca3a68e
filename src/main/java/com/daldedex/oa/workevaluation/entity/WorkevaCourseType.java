/*
 * Serializable bean describing one course type: flags for whether a plan and a summary exist, an
 * int type code, an int date value and a display name, with plain getters and setters and no
 * logic.
 */
package com.daldedex.oa.workevaluation.entity;

import java.io.Serializable;

public class WorkevaCourseType implements Serializable{

	private static final long serialVersionUID = 3495211980264007098L;
	private boolean havePlan; // 是否有计划  true 有计划 false 无计划
	private boolean haveSummery; // 是否有总结  true 有总结   false无总结
	/**
	 * Held as an int here, while Workeva keeps its course type as a String, so moving values
	 * between the two needs a conversion.
	 */
	private int courseType;
	private int date; // 时间
	private String showName;

	public boolean isHavePlan() {
		return havePlan;
	}

	public void setHavePlan(boolean havePlan) {
		this.havePlan = havePlan;
	}

	public boolean isHaveSummery() {
		return haveSummery;
	}

	public void setHaveSummery(boolean haveSummery) {
		this.haveSummery = haveSummery;
	}

	public int getCourseType() {
		return courseType;
	}

	public void setCourseType(int courseType) {
		this.courseType = courseType;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}
}
