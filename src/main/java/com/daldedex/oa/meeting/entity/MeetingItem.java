/*
 * Holds a task's number, name, start and end dates and text in public fields.
 */
package com.daldedex.oa.meeting.entity;

/***
 * 任务信息实体
 */

public class MeetingItem
{
	public String taskNo;
	public String taskName;
	public String startDt;
	public String endDt;
	public String taskText;
}
