package com.daldedex.oa.board.entity;

import java.io.Serializable;

/**
 * Serializable so a work item can travel inside an Intent or Bundle.
 */
public class WorkItem implements Serializable {

	public String proceedingNo;// 工作启示令编号
	public String proceedingExp;// '1'-完了
	public String lookBoardNo;// 看板编号
	public boolean ifCanEdit;// 是否可编辑
	public String proceedingText;// 活动内容
	public String chargeManNo;// 负责人
	public boolean ifComp;// 是否完成
	public String chargeManName;// 负责人名称
	public String closeDt;// 结束日期
	public String coopManNm;// 协助人名称
	public String coopManList;// 协助人
	public String courseType;// 工时单位
	public String workTime;// 工时时间
	public String regTime;
}
