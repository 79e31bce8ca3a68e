/*
 * Plain holder of a participant's number, name and two counts, all as strings.
 */
package com.daldedex.oa.topic.entity;

public class Participate  {
	public String particManNo;
	public String particManName;
	public String MessageCount;
	public String speechCount;
}
