/*
 * Plain holder of a type's number, name, count and sum, all as strings.
 */
package com.daldedex.oa.expense.entity;

public class MyExpenseType {
	
	public String typeNo;
	public String typeName;
	public String count;
	public String expenseSum;

}
