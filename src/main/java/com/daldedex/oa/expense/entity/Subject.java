/*
 * Serializable holder of a subject's number, name, count and sum, so it can travel as an intent
 * extra.
 */
package com.daldedex.oa.expense.entity;

import java.io.Serializable;

public class Subject implements Serializable {

	private static final long serialVersionUID = 1L;
	public String subjectNo;
	public String subjectName;
	public String count;
	public String expenseSum;

}
