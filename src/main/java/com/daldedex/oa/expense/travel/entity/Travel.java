/*
 * Serializable pair of a trip's number and name, with no behaviour.
 */
package com.daldedex.oa.expense.travel.entity;

import java.io.Serializable;

public class Travel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	    public String  TravelNo ;
	    public String TravelName;
	
}
