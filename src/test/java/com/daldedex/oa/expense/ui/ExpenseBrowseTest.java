/*
 * Walks LI's claims from the status list to one claim, its bill types and the item lines of one
 * bill type, reading each screen's rows through the adapter. claim() seeds one unsubmitted 办公费
 * claim, and its two lines give the figures checked at every level.
 */
package com.daldedex.oa.expense.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.daldedex.oa.expense.ExpenseCase;
import com.valbenor.oa.R;

import org.junit.Test;

/** My claims by status, one claim with its bill lines (J1, J2, J3). */
public class ExpenseBrowseTest extends ExpenseCase {

	@Test
	public void claimsByStatusThenOneClaimAndTheLinesOfABillType() {
		// 30.00 + 5.50 = 35.50, spread over bill types 1 and 2.
		claim("1", "1|2|30.00|签字笔", "2|1|5.50|复印");
		MyExpenseTypeActivity types = openExpense("LI", "li123");
		list(types, R.id.expense_list, 4);
		// Row 0 counts the unsubmitted claims and shows their total on the right.
		assertEquals("未提交报销 (1)", text(row(types, R.id.expense_list, 0), R.id.left_object));
		assertEquals("35.50", text(row(types, R.id.expense_list, 0), R.id.right_object));
		assertEquals("已审批报销 (1)", text(row(types, R.id.expense_list, 2), R.id.left_object));
		assertEquals("票据池", text(row(types, R.id.expense_list, 3), R.id.left_object));

		tap(types, R.id.expense_list, 0);
		MyExpenseBillActivity bills = follow(types, MyExpenseBillActivity.class);
		list(bills, R.id.expense_list, 1);
		View claim = row(bills, R.id.expense_list, 0);
		assertEquals("办公费 35.50 2025-03-03", text(claim, R.id.expense_tv_subject) + " " + text(claim, R.id.expense_tv_ammount)
				+ " " + text(claim, R.id.expense_tv_date));
		assertEquals("￥35.50", text(bills, R.id.expense_bill_sigma_ammount));

		tap(bills, R.id.expense_list, 0);
		ExpenseBillDetailActivity detail = follow(bills, ExpenseBillDetailActivity.class);
		list(detail, R.id.billlist, 2);
		assertEquals("办公费", text(detail, R.id.expense_subject));
		assertEquals("35.50", text(detail, R.id.expense_money));
		// The more entry reveals the hidden part holding the accounting subject and the company.
		menu(detail, R.id.expense_more);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.hidden_rel).getVisibility());
		assertEquals("办公费 星云科技有限公司", text(detail, R.id.account_subject) + " " + text(detail, R.id.account_com));
		// Row 1 is bill type 2, 打印复印, with 1 page and 5.50.
		assertEquals("打印复印 1 5.50", text(row(detail, R.id.billlist, 1), R.id.expense_bill_type) + " "
				+ text(row(detail, R.id.billlist, 1), R.id.expense_bill_count) + " " + text(row(detail, R.id.billlist, 1), R.id.expense_bill_money));

		click(detail, R.id.expense_money);
		ExpenseMoneyBillDetail byType = follow(detail, ExpenseMoneyBillDetail.class);
		tap(byType, R.id.expense_list, 0);
		ExpenseMoneyDetailListActivity lines = follow(byType, ExpenseMoneyDetailListActivity.class);
		View line = row(lines, R.id.expense_list, 0);
		// The price is derived: 30.00 over a count of 2 gives 15.
		assertEquals("2 15 30.00 签字笔", text(line, R.id.expense_count) + " " + text(line, R.id.expense_price) + " "
				+ text(line, R.id.expense_cal) + " " + text(line, R.id.expense_memo));
		assertEquals("办公用品明细", text(lines, R.id.expense_title_text));
	}
}
