package com.daldedex.oa.board.entity;

/**
 * One row of a board list; parent rows and their child work items share this type.
 */
public class BoardDisplayItem {

	public boolean isParent;
	public String no;// 编号
	public String parentNo;// 启示令编号
	public String man;// 负责人
	public String title;// 标题
	public WorkItem workitem;// 活动信息信息
	public boolean isExpend = false;// 是否展开
	public boolean isCanEdit = false;
}
