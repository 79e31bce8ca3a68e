/*
 * Plain holder for a plan-summary type. The code is an int defaulting to 0, and the name stays
 * null until set.
 */
package com.daldedex.oa.workevaluation.entity;

/**
 * 计划总结类型：代码（0 日，1 周，2 月，3 季度，4 年，5 全部）和名称。
 */
public class WorkevaType {

	private int wtCode;
	private String wtName;

	public int getWtCode() {
		return wtCode;
	}

	public void setWtCode(int wtCode) {
		this.wtCode = wtCode;
	}

	public String getWtName() {
		return wtName;
	}

	public void setWtName(String wtName) {
		this.wtName = wtName;
	}
}
