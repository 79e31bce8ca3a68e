/*
 * Plain bean pairing a region number with its name; both are Strings that start null.
 */
package com.daldedex.oa.main.bean;

/**
 * 行政区域：编号与名称（注册时选择省份）。
 */
public class Area {

	private String areaNo;
	private String areaName;

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
