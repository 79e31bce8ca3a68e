/*
 * Plain holder for one person's code and name, both null until their setters run.
 */
package com.daldedex.oa.schedule.entity;

/**
 * 可查看其日程的人员：编号和姓名。
 */
public class ScheduleLookMan {

	private String empNo;
	private String empName;

	public String getEmpNo() {
		return empNo;
	}

	public void setEmpNo(String empNo) {
		this.empNo = empNo;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}
}
