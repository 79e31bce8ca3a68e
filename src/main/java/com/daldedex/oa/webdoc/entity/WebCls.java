/*
 * Category record with code, name and article count as strings. The article list has only a getter
 * here and starts null.
 */
package com.daldedex.oa.webdoc.entity;

import java.util.List;

/**
 * 网摘分类：编号、名称、文章数及已取得的文章列表（为 null 时需从服务器读取）。
 */
public class WebCls {

	private String cNo;
	private String cName;
	private String count;
	private List<WebDoc> webList;

	public String getCNo() {
		return cNo;
	}

	public void setCNo(String cNo) {
		this.cNo = cNo;
	}

	public String getCName() {
		return cName;
	}

	public void setCName(String cName) {
		this.cName = cName;
	}

	public String getCount() {
		return count;
	}

	public List<WebDoc> getWebList() {
		return webList;
	}
}
