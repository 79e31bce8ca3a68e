/*
 * Serializable holder for the strings that describe one task. The carrier and finish-date setters
 * turn null, "" and the literal text "null" (in any case) into an empty string. setFinishDate also
 * keeps the full date in FinishAllDate and a shortened copy in FinishDate.
 */
package com.daldedex.oa.task.entity;

import java.io.Serializable;

/**
 * 类说明： 日程安排-主类
 */
public class Task  implements Serializable
{
	
	private static final long serialVersionUID = 1L;

	private String taskstatus;//任务执行状态值
	
	private String taskNo;//任务号
	
	private String taskSort;//任务类型
	
	private String taskNm;//任务名字
	
	private String FinishDate;//截止日期
	
	private String carrier;//承担人名字
	
	private String FinishAllDate;//完整的截止日期

	public String getFinishAllDate()
	{
		return FinishAllDate;
	}

	/**
	 * Sets only the full date and leaves FinishDate as it was, so the two fields can differ if
	 * this is called after setFinishDate.
	 */
	public void setFinishAllDate(String finishAllDate)
	{
		FinishAllDate = finishAllDate;
	}

	public String getCarrier()
	{
		return carrier;
	}

	public void setCarrier(String carrier)
	{
		if(carrier==null||carrier.equalsIgnoreCase("null")||carrier.equalsIgnoreCase(""))
			this.carrier = "";
		else this.carrier = carrier;
	}

	public String getTaskstatus()
	{
		return taskstatus;
	}

	public void setTaskstatus(String taskstatus)
	{
		this.taskstatus = taskstatus;
	}

	public String getTaskNo()
	{
		return taskNo;
	}

	public void setTaskNo(String taskNo)
	{
		this.taskNo = taskNo;
	}

	public String getTaskSort()
	{
		return taskSort;
	}

	public void setTaskSort(String taskSort)
	{
		this.taskSort = taskSort;
	}

	public String getTaskNm()
	{
		return taskNm;
	}

	public void setTaskNm(String taskNm)
	{
		this.taskNm = taskNm;
	}

	public String getFinishDate()
	{
		return FinishDate;
	}

	public void setFinishDate(String finishDate)
	{
		if(finishDate==null||finishDate.equalsIgnoreCase("null")||finishDate.equalsIgnoreCase(""))
		{
			this.FinishDate = "";
			this.FinishAllDate="";
		}
		else
		{
			this.FinishAllDate=finishDate;
			// Drops the first five characters, so an input shaped "YYYY-MM-DD" becomes "MM-DD".
			// Input shorter than 5 characters throws StringIndexOutOfBoundsException.
			this.FinishDate = finishDate.substring(5);
		}
	}

	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}
	
}
