/*
 * Holds one schedule entry, a work plan for a date that may have a start and end time, as a
 * serializable bean. Its setters normalize raw strings as they come in: dates get two-digit month
 * and day, "date time" values become HH:mm, and blank work hours become "0". The isHaveSchdule
 * flag is shared between two accessors, because isHaveMulSchedule rewrites it from count.
 */
package com.daldedex.oa.schedule.entity;

import java.io.Serializable;

/*
 * 公共日程类
 */
public class Schedule implements Serializable {
	private static final long serialVersionUID = 1L;
	//主键
	private String id;
	//执行人No
	private String perFormManNo;
	//执行人名
	private String performManNm;
	//是否为他人的日程
	private boolean ifOthers=false;
	//日程日期yyyy-MM-dd
	private String dt;
	//开始时间，如果日程没有设定时间，则此项为空
	private String startTime;
	//结束时间，如果日程没有设定时间，则此项为空
	private String endTime;
	//工作计划
	private String workDescr;
	//工时，如果没有则为“0”
	private String workHour = "0";
	//标识该日程是否公开（取值1公开，0非公开，）
	private String publicState;
	//是否标记为完成（取值1完成，0未完成，）
	private String finishState;
	//审核状态（取值1未审核，2审核通过，3不通过）audit:审核
	private String auditState;
	
	/**
	 * Set by setHaveSchdule, but overwritten each time isHaveMulSchedule() is called.
	 */
	private boolean isHaveSchdule=false;
	
	private boolean isHaveMulSchedule=false;
	
	/**
	 * Read only by isHaveMulSchedule, where any value above zero counts as having a schedule.
	 */
	private int count=0;
	
	//课程类型：0，默认类型，日课程；1:周课程；2:月课程
	public int courseType=0;

	public String otherContext; //其他内容
	public boolean isPublished=false;//是否已公开

	public String getWorkHour() {
		return workHour;
	}

	public void setWorkHour(String whour) {
		// Empty text or the literal "null" (in any case) stores "0", so the "0" default also holds
		// after blank input.
		this.workHour = whour.equals("") || whour.equalsIgnoreCase("null")?"0":whour;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isHaveSchdule() {
		return isHaveSchdule;
	}
	public void setHaveSchdule(boolean isHaveSchdule) {
		this.isHaveSchdule = isHaveSchdule;
	}

	public boolean isHaveMulSchedule() {
		// The result comes from count rather than the isHaveMulSchedule field, and it is written
		// into isHaveSchdule, so a later isHaveSchdule() returns the same value.
		this.isHaveSchdule=this.count>0;
		return this.isHaveSchdule;
	}

	public void setHaveMulSchedule(boolean isHaveMulSchedule) {
		this.isHaveMulSchedule = isHaveMulSchedule;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPerFormManNo() {
		return perFormManNo;
	}
	public void setPerFormManNo(String perFormManNo) {
		this.perFormManNo = perFormManNo;
	}
	public String getDt() {
		return dt;
	}
	public void setDt(String dtV) {
		// Null, empty or "null" stores "" instead of null. Otherwise the value needs three '-'
		// parts, and month and day are zero-padded: month "3" and day "7" become "03" and "07".
		if(dtV!=null && !dtV.equals("null") && !dtV.equals("")){
			String[] tempD=dtV.split("-");
			tempD[1]=tempD[1].length()==2?tempD[1]:"0"+tempD[1];
			tempD[2]=tempD[2].length()==2?tempD[2]:"0"+tempD[2];
			this.dt=tempD[0]+"-"+tempD[1]+"-"+tempD[2];
		}else{
			this.dt="";
		}
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTimeV) {
		// A value with exactly one space is read as "date H:m:s" and reduced to zero-padded
		// "HH:mm", so "x 9:5:0" becomes "09:05". If that time part lacks three ':' parts,
		// startTime keeps its old value. Any other value is stored unchanged, and null or "null"
		// stores "".
		if(startTimeV!=null && !startTimeV.equals("null")){
			String[] temp4D=startTimeV.split(" ");
			if(temp4D.length==2){
				String[] temp4T=temp4D[1].split(":");
				if(temp4T.length==3){
					String h=temp4T[0].length()==2?temp4T[0]:"0"+temp4T[0],s=temp4T[1].length()==2?temp4T[1]:"0"+temp4T[1];
					this.startTime=h+":"+s;
				}
			}else{
				this.startTime = startTimeV;
			}
		}else{
			this.startTime="";
		}
	}
  
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTimeV) {
		if(endTimeV!=null && !endTimeV.equals("null")){
			// Applies the same normalization as setStartTime, but to endTime.
			String[] temp4D=endTimeV.split(" ");
			if(temp4D.length==2){
				String[] temp4T=temp4D[1].split(":");
				if(temp4T.length==3){
					String h=temp4T[0].length()==2?temp4T[0]:"0"+temp4T[0],s=temp4T[1].length()==2?temp4T[1]:"0"+temp4T[1];
					this.endTime=h+":"+s;
				}
			}else{
				this.endTime = endTimeV;
			}
		}else{
			this.endTime = "";
		}
	}
	public String getWorkDescr() {
		return workDescr;
	}
	public void setWorkDescr(String workDescr) {
		this.workDescr = workDescr;
	}
	public String getPublicState() {
		return publicState;
	}
	public void setPublicState(String publicState) {
		this.publicState = publicState;
	}
	public String getFinishState() {
		return finishState;
	}
	public void setFinishState(String finishState) {
		this.finishState = finishState;
	}
	public String getAuditState() {
		return auditState;
	}
	public void setAuditState(String auditState) {
		this.auditState = auditState;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getPerformManNm() {
		return performManNm;
	}

	public void setPerformManNm(String performManNm) {
		this.performManNm = performManNm;
	}

	public boolean getIfOthers() {
		return ifOthers;
	}

	public void setIfOthers(boolean ifOthers) {
		this.ifOthers = ifOthers;
	}
}
