/*
 * Serializable record for one web document: its number, title, source address, author, category
 * and registration date.
 */
package com.daldedex.oa.webdoc.entity;

import java.io.Serializable;

/**
 * 互联网资料实体
 * 
 */
public class WebDoc implements Serializable {

	/**
	 * Changing this id stops earlier serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;

	private String webNo; // 资料编码
	private String webTitle; // 标题
	private String webAddr; // 原文网址
	private String author; // 作者
	private String webCls; // 分类
    /**
     * Public, so direct writes skip the "null" mapping in setRegdt.
     */
    public String regdt;//注册日期
	
	public  void setRegdt( String p_regdt)
	{
		// The text "null" in any letter case is stored as "", which WebMainAdapter treats as no
		// date.
		regdt = "null".equalsIgnoreCase(p_regdt)  ? "" :p_regdt;
	}
	public String getWebNo() {
		return webNo;
	}

	public void setWebNo(String webNo) {
		this.webNo = webNo;
	}

	public String getWebTitle() {
		return webTitle;
	}

	public void setWebTitle(String webTitle) {
		this.webTitle = webTitle;
	}

	public String getWebAddr() {
		return webAddr;
	}

	public void setWebAddr(String webAddr) {
		this.webAddr = webAddr;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getWebCls() {
		return webCls;
	}

	public void setWebCls(String webCls) {
		this.webCls = webCls;
	}

}
