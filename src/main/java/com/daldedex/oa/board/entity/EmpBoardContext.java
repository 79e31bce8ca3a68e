package com.daldedex.oa.board.entity;

/**
 * Built from the columns ProceedingNo, WorkOutTime, Type and ProceedingExp.
 */
public class EmpBoardContext {

	// 【ProceedingNo,WorkOutTime,Type,ProceedingExp】

	public String no;// 启示令编号
	public String type;// 类型
	public String workOutTime;// 活动日期
	public String planText;// 计划内容
	public String workTime;// 工时
}
