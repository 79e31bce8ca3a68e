/*
 * Plain serializable holder for one news item, with a getter and setter per field and no logic.
 * Being Serializable lets it travel as an Intent extra between screens. The list screen fills the
 * number, title, department name and date. The detail screen later adds the body text and
 * department number.
 */
package com.daldedex.oa.news.entity;

import java.io.Serializable;

public class News implements Serializable{
	private static final long serialVersionUID = 3003012681958155853L;
	private String newsNo;
	private String newsTitle;
	private String publishDept;
	private String publishDt;
	/**
	 * Empty on list items until the detail request fills it.
	 */
	private String newsText;
	private String publishDeptNo;


	public String getNewsNo() {
		return newsNo;
	}
	public void setNewsNo(String newsNo) {
		this.newsNo = newsNo;
	}
	public String getNewsTitle() {
		return newsTitle;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	public String getPublishDept() {
		return publishDept;
	}
	public void setPublishDept(String publishDept) {
		this.publishDept = publishDept;
	}
	public String getPublishDt() {
		return publishDt;
	}
	public void setPublishDt(String publishDt) {
		this.publishDt = publishDt;
	}
	public String getNewsText() {
		return newsText;
	}
	public void setNewsText(String newsText) {
		this.newsText = newsText;
	}
	public String getPublishDeptNo() {
		return publishDeptNo;
	}
	public void setPublishDeptNo(String publishDeptNo) {
		this.publishDeptNo = publishDeptNo;
	}
	
}
