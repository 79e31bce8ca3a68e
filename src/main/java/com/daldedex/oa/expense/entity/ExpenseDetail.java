/*
 * Serializable holder for one bill line, kept as public string fields; position starts at 0, the
 * memo starts empty rather than null, and a page-side flag starts false.
 */
package com.daldedex.oa.expense.entity;

import java.io.Serializable;

public class ExpenseDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	public String DetailNo;
	public String billTypeNo;
	public String billTypeName;
	public String billMoney;
	public String billCount;
	public String billPrice;
	public String billDate;
	public String regDt;
	public String poolNo;
	public int position=0;
	//发票备注
	public String billMemo="";
	
	
	/*供页面判断覆盖使用*/
	public boolean isMark=false;

}
