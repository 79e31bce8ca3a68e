/*
 * Serializable record for one memo entry, filled field by field from a server data set row and
 * carried between activities as an Intent extra. Getters and setters hold string values only, and
 * getRealInfoNo derives a short number from infoNo.
 */
package com.daldedex.oa.memo.entity;

import java.io.Serializable;

public class Memo implements Serializable {
	public final String COLOOK = "COLOOK";// 仅查看
	public final String TDA002_2 = "TDA002_2";// 会商文书
	public final String TDF006 = "TDF006";// 领导日程
	public final String TAS076 = "TAS076";// 公文处理
	public final String TDF003 = "TDF003";// 分机批示
	public final String TDA002_3 = "TDA002_3";// 加签文书

	private String infoNo;// 消息No
	private String blKindNo;// 文书种别
	private String blKindNm;
	private String infoText;// 消息内容
	private String remindInfo;// 提醒时间
	private String regDt;// 注册时间
	private String infoTitle;// 消息标题
	/**
	 * Only the value "1" counts as stored; the list screen uses this flag to hide or show stored
	 * entries.
	 */
	private String iFStore;// 已保存标志 1已保存
	private String ifAttach;// 有附件标志 1有附件

	public String getIfAttach() {
		return ifAttach;
	}

	public void setIfAttach(String ifAttach) {
		this.ifAttach = ifAttach;
	}

	public String getInfoNo() {
		return infoNo;
	}

	public void setInfoNo(String infoNo) {
		this.infoNo = infoNo;
	}

	public String getInfoText() {
		return infoText;
	}

	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}

	public String getRegDt() {
		return regDt;
	}

	public void setRegDt(String regDt) {
		this.regDt = regDt;
	}

	public String getiFStore() {
		return iFStore;
	}

	public void setiFStore(String iFStore) {
		this.iFStore = iFStore;
	}

	public String getInfoTitle() {
		return infoTitle;
	}

	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}

	public String getBlKindNo() {
		return blKindNo;
	}

	public void setBlKindNo(String blKindNo) {
		this.blKindNo = blKindNo;
	}

	public String getBlKindNm() {
		return blKindNm;
	}

	public void setBlKindNm(String blKindNm) {
		this.blKindNm = blKindNm;
	}

	public String getRemindInfo() {
		return remindInfo;
	}

	public void setRemindInfo(String remindInfo) {
		this.remindInfo = remindInfo;
	}
	
	/**
	 * Returns the text after the last underscore, or all of infoNo when it has none: "A_B_42"
	 * gives "42", "42" gives "42" and "A_" gives an empty string. infoNo must be set first,
	 * because a null value throws on lastIndexOf.
	 */
	public String getRealInfoNo() {
		int pos = infoNo.lastIndexOf("_");
		if (pos != -1) {

			return infoNo.substring(pos + 1);
		}
		return infoNo;
	}
}
