/*
 * Serializable holder for one announcement, passed whole between screens as an Intent extra. Two
 * setters turn numeric codes into display labels as values come in, so their getters return
 * labels, not codes.
 */
package com.daldedex.oa.bulletin.entity;

import java.io.Serializable;

public class Bulletin implements Serializable{

	private String announcementNo; // 公告编号
	private String announcementTitle; // 公告标题
	private String announcementText; // 公告内容
	private String announcementType; // 公告标志：1-企业公告、2-部门公告
	private String publishDt; // 发布日期
	private String deptNm; // 发布单位
	private String isAttach; // 附件标志: 1-有附件；0-无附件
	/**
	 * Read as "1" for collected and "0" for not; the detail screen flips it after a successful
	 * change.
	 */
	private String ifCollection;
	/**
	 * "1" means read; the detail screen sets it after the server confirms.
	 */
	private String readState;
	private String templateName ;
	
	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	
	public String getAnnouncementNo() {
		return announcementNo;
	}

	public void setAnnouncementNo(String announcementNo) {
		this.announcementNo = announcementNo;
	}

	public String getAnnouncementTitle() {
		return announcementTitle;
	}

	public void setAnnouncementTitle(String announcementTitle) {
		this.announcementTitle = announcementTitle;
	}

	public String getAnnouncementText() {
		return announcementText;
	}

	public void setAnnouncementText(String announcementText) {
		this.announcementText = announcementText;
	}

	public String getAnnouncementType() {
		return announcementType;
	}

	/**
	 * "1" and "2" are stored as their labels. Any other value, including a label already
	 * translated, is stored unchanged, so passing a getter's result back in does no harm. The
	 * argument must not be null.
	 */
	public void setAnnouncementType(String announcementType) {
		if (announcementType.equals("1")) {
			announcementType = "企业公告";
		} else if (announcementType.equals("2")) {
			announcementType = "部门公告";
		}
		this.announcementType = announcementType;
	}

	public String getPublishDt() {
		return publishDt;
	}

	public void setPublishDt(String publishDt) {
		// The text "null" in any letter case becomes an empty string, so it never reaches a
		// TextView. A real null reference is stored as null.
		this.publishDt = "null".equalsIgnoreCase(publishDt) ? "" : publishDt;
	}

	public String getDeptNm() {
		return deptNm;
	}

	public void setDeptNm(String deptNm) {
		this.deptNm = deptNm;
	}

	public String getIsAttach() {
		return isAttach;
	}

	/**
	 * Works like setAnnouncementType: "1" and "0" become labels, other values pass through, and
	 * null must not be passed.
	 */
	public void setIsAttach(String isAttach) {
		if (isAttach.equals("1")) {
			isAttach = "有附件";
		} else if (isAttach.equals("0")) {
			isAttach = "无附件";
		}
		this.isAttach = isAttach;
	}

	public String getIfCollection() {
		return ifCollection;
	}

	public void setIfCollection(String ifCollection) {
		this.ifCollection = ifCollection;
	}

	public String getReadState() {
		return readState;
	}

	public void setReadState(String readState) {
		this.readState = readState;
	}

}
