/*
 * Holds one headline record; setting the kind code also sets its display label.
 */
package com.daldedex.oa.headline.entity;

public class HeadLine {

	public String blno;

	public String blkindNm;

	public String blkindNo;

	public String regdt;

	public String context;

	public void setRegdt(String regdt) {
		// Only the literal text "null", in any letter case, is blanked; a real null passes through
		// unchanged.
		this.regdt = "null".equalsIgnoreCase(regdt)?"":regdt;
	}

	public void setBlKindNo(String blkindNo) {
		this.blkindNo = blkindNo;
		// A null or unmatched code gets the label from the final else.
		if ("TAS076".equalsIgnoreCase(blkindNo)) {
			this.blkindNm = "笔记";
		} else if ("TAM022".equalsIgnoreCase(blkindNo)) {
			this.blkindNm = "计划总结";
		} else if ("TDF014".equalsIgnoreCase(blkindNo)) {
			this.blkindNm = "任务";
		} else if ("TDE020".equalsIgnoreCase(blkindNo)) {
			this.blkindNm = "会议";
		} else {
			this.blkindNm = "备忘录";
		}
	}
}
