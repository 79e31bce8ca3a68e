/*
 * Serializable trip leg passed between screens as an intent extra; end city and end time start
 * empty, which the list screens read as a leg still open, while count and money start as "0" and
 * "0.0".
 */
package com.daldedex.oa.expense.entity;

import java.io.Serializable;

public class TravelPath implements Serializable{
	
	private static final long serialVersionUID = 1L;
	 
	 public String travelNo;
	public String travelPathNo;
	public String startCityNo;
	public String startCityName;
	
	 public String endCityNo = "";
	 public Boolean isCanAdd=true;

	public String endCityName = "";
	public String startTime;
    public String endTime="";
	public String travelPathName;
	public String count="0";

	public String money="0.0";
}
