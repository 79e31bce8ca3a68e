/*
 * Plain holder for a slide menu entry's code and display text, both null until their setters run.
 */
package com.daldedex.oa.workevaluation.entity;

/**
 * 侧滑菜单项：编号和显示文本。
 */
public class SlideItem {

	private String itemNo;
	private String itemDisplayVlue;

	public String getItemNo() {
		return itemNo;
	}

	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}

	public String getItemDisplayVlue() {
		return itemDisplayVlue;
	}

	public void setItemDisplayVlue(String itemDisplayVlue) {
		this.itemDisplayVlue = itemDisplayVlue;
	}
}
