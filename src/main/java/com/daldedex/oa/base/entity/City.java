/*
 * Mutable bean with setters for every field. isTag is a public field set directly rather than
 * through an accessor. It defaults to false, so a new City is an ordinary city row until marked
 * otherwise.
 */
package com.daldedex.oa.base.entity;

/**
 * 城市：编号、名称、拼音码、首字母及在列表中的位置；isTag 为 true 时是字母分组标题行。
 */
public class City {

	private String cityNo;
	private String cityName;
	private String cityCode;
	private char cityFirstCode;
	private int cityPosition;
	public boolean isTag = false;

	public String getCityNo() {
		return cityNo;
	}

	public void setCityNo(String cityNo) {
		this.cityNo = cityNo;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setCityFirstCode(char cityFirstCode) {
		this.cityFirstCode = cityFirstCode;
	}

	public void setCityPosition(int cityPosition) {
		this.cityPosition = cityPosition;
	}
}
