/*
 * Plain holder of string fields for one expense bill, plus a boolean page flag.
 */
package com.daldedex.oa.expense.entity;

public class MyExpenseBill {

	public String expenseNo;
	public String subjectNo;
	public String subjectName;
	public String ammount;
	public String expenseType;
	public String expenseDate;
	
	//供页面判断使用
	public boolean isMark;

}
