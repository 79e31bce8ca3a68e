/*
 * Serializable data holder for one memo record, with getters and setters for its fields and a set
 * of column-name constants. getRealInfoNo derives the short number from infoNo.
 */
package com.daldedex.oa.memolgl.entity;

import java.io.Serializable;

public class Memolgl implements Serializable {

	private String infoNo;
	
	private String infoText;
	
	private String infoTitle;//电子卷类型公告的标题
	
	private String regDt;
	
	private String iFStore;
	
	private String blKindNo;//电子卷 电子文本：1；电子卷：2
	
	private String blKindNm;//电子卷 电子文本  电子卷
	
	private String remindInfo;//电子卷/文本 内容
	
	private String ifAttach;// 有附件标志 1有附件
	
	/**
	 * These constants are final but not static, so each instance carries them and they are read
	 * through an instance.
	 */
	public final String COLOOK ="COLOOK";
	
	public final String TDA002_2 ="TDA002_2";//最后修改时间
	
	public final String TDF006 ="TDF006";//整理时间
	
	public final String TAS076 ="TAS076";//提起时间
	
	public final String TDF003 ="TDF003";//提起单位
	
	public final String TDA002_3 ="TDA002_3";//登记时间
	
	

	
	

	public String getInfoNo() {
		return this.infoNo;
	}

	public void setInfoNo(String infoNo) {
		this.infoNo = infoNo;
	}

	public String getInfoText() {
		return this.infoText;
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

	public String getIfAttach() {
		return ifAttach;
	}

	public void setIfAttach(String ifAttach) {
		this.ifAttach = ifAttach;
	}

	/**
	 * Returns the text after the last underscore, e.g. "A_B_42" gives "42" and "X_" gives ""; with
	 * no underscore the whole value is returned, and a null infoNo throws NullPointerException.
	 */
	public String getRealInfoNo() {
		int pos=this.infoNo.lastIndexOf("_");
		return pos!=-1?this.infoNo.substring(pos+1):this.infoNo;
	}
	
	
	
}
