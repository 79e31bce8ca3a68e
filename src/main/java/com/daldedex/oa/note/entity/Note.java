/*
 * Data holder for one note. Every value, including the dates and the yes/no flags, is a string
 * kept as received, with no parsing or checking here. Each private field has a matching getter and
 * setter, while noteTime is a public field with only a setter. As a Serializable, the whole note
 * can travel in an Intent extra.
 */
package com.daldedex.oa.note.entity;

import java.io.Serializable;

/**
 * 便笺：编号、标题、内容、类型（编号和名称）、日期，以及审核、关注、重要、收藏状态（"1" 为是）。
 * 列表显示的登记时间 noteTime 由适配器直接读取。
 */
public class Note implements Serializable {

	/**
	 * Fixed serialization version; a serialized note reads back only into a class declaring the
	 * same number.
	 */
	private static final long serialVersionUID = 1L;

	private String nid;
	private String nTitle;
	private String nContext;
	private String nType;
	private String nTypeName;
	private String nDate;
	private String auditState;
	private String ifAttention;
	private String isImportant;
	private String ifCollection;
	public String noteTime;

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getnTitle() {
		return nTitle;
	}

	public void setnTitle(String nTitle) {
		this.nTitle = nTitle;
	}

	public String getnContext() {
		return nContext;
	}

	public void setnContext(String nContext) {
		this.nContext = nContext;
	}

	public String getnType() {
		return nType;
	}

	public void setnType(String nType) {
		this.nType = nType;
	}

	public String getnTypeName() {
		return nTypeName;
	}

	public void setnTypeName(String nTypeName) {
		this.nTypeName = nTypeName;
	}

	public String getnDate() {
		return nDate;
	}

	public void setnDate(String nDate) {
		this.nDate = nDate;
	}

	public String getAuditState() {
		return auditState;
	}

	public void setAuditState(String auditState) {
		this.auditState = auditState;
	}

	public String getIfAttention() {
		return ifAttention;
	}

	public void setIfAttention(String ifAttention) {
		this.ifAttention = ifAttention;
	}

	public String getIsImportant() {
		return isImportant;
	}

	public void setIsImportant(String isImportant) {
		this.isImportant = isImportant;
	}

	public String getIfCollection() {
		return ifCollection;
	}

	public void setIfCollection(String ifCollection) {
		this.ifCollection = ifCollection;
	}

	public void setNoteTime(String noteTime) {
		this.noteTime = noteTime;
	}
}
