/*
 * Holds one work item: its title, kind code and the kind name derived from that code, document
 * number and registration date.
 */
package com.daldedex.oa.work.entity;

/**
 * 
 *     Description     全部工作实体类
 */
public class AllJob {
	
	
	private String title;
	
	private String BlKindNo; //类型ID
	
	private String BlKindNm;//类型名称
	
	private String BlNo;//单据ID
	
	private String dt;//登记时间
	
	public String getBlKindNm() {
		return BlKindNm;
	}


	public String getBlKindNo() {
		return BlKindNo;
	}


	/**
	 * Matching ignores case, so "tdf014" yields the same name as "TDF014". Any other code leaves
	 * BlKindNm as it was, which is null on a fresh object, since no other setter writes it.
	 */
	public void setBlKindNo(String blKindNo) {
		if("TDF006".equalsIgnoreCase(blKindNo))
		{
			this.BlKindNm="日程";
		}
		if("TDF014".equalsIgnoreCase(blKindNo))
		{
			this.BlKindNm="任务";
		}
		if("TDE022_1".equalsIgnoreCase(blKindNo))
		{
			this.BlKindNm="待办";
		}
		if("TDE022_2".equalsIgnoreCase(blKindNo))
		{
			this.BlKindNm="当前";
		}
		this.BlKindNo = blKindNo;
	}

	

	public String getBlNo() {
		return BlNo;
	}


	public void setBlNo(String blNo) {
		BlNo = blNo;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getDt() {
		return dt;
	}


	/**
	 * Both null and "null" in any letter case become an empty string, so getDt never returns null
	 * once this setter has run.
	 */
	public void setDt(String dt) {
		this.dt ="null".equalsIgnoreCase(dt)||dt==null?"":dt;
	}


	

}
