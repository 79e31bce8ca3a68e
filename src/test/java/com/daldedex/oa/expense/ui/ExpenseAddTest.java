/*
 * Files ordinary claims through the subject chooser, the bill items and the claim form, and checks
 * the TCA004 row and the TCA026 lines the filing stores. The failing cases check the refusing
 * toast and that no claim row is added. billTypes() opens 办公费's two bill types for the shorter
 * flows.
 */
package com.daldedex.oa.expense.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.daldedex.oa.expense.ExpenseCase;
import com.valbenor.oa.R;

import org.junit.Test;

import java.util.Map;

import oa.OaServer;

/** Filing an ordinary claim (J4). */
public class ExpenseAddTest extends ExpenseCase {

	@Test
	public void fileAClaimOnASubjectFoundAmongAll() {
		MyExpenseTypeActivity types = openExpense("LI", "li123");
		click(types, R.id.expense_add_rel);
		ChooseSubjectActivity choose = follow(types, ChooseSubjectActivity.class);
		list(choose, R.id.expense_subject_gridview, 2);
		click(choose, R.id.expense_operate_rel);
		// The all entry widens the chooser from LI's two subjects to three.
		click(popup(), R.id.subject_all_rel);
		list(choose, R.id.expense_subject_gridview, 3);
		click(choose, R.id.query_bt);
		QuerySubjectActivity query = follow(choose, QuerySubjectActivity.class);
		type(query, R.id.subject_search_edt, "招待");
		// The search hands back a single subject, 招待费.
		click(query, R.id.subject_search_btn);
		back(choose, query);
		list(choose, R.id.expense_subject_gridview, 1);

		tap(choose, R.id.expense_subject_gridview, 0);
		ExpenseAddDetailListActivity items = follow(choose, ExpenseAddDetailListActivity.class);
		assertEquals("票据：餐费明细", text(items, R.id.expense_tv_subject1));
		// 2 × 150 = 300 and 1 × 60 = 60, so the form starts at 360.00.
		items(items, "2|150|客户午餐", "1|60|茶水");
		click(items, R.id.expense_ok_rel);
		ExpenseAddActivity form = follow(items, ExpenseAddActivity.class);
		assertEquals("360.00", text(form, R.id.expense_money));
		click(form, R.id.account_com);
		ChooseCompanyActivity company = follow(form, ChooseCompanyActivity.class);
		list(company, R.id.expense_list, 1);
		tap(company, R.id.expense_list, 0);
		back(form, company);
		type(form, R.id.expense_memo, "一季度招待");
		click(form, R.id.expense_ok_rel);
		waitFinish(form);
		assertEquals("新增成功！", toast());

		Map<String, String> claim = OaServer.find("TCA004", "Memo", "一季度招待");
		// EmpNo 3 is LI and subject 3 is 招待费, with TypeNo 1 and ComNo 1, the one company the
		// chooser listed.
		assertEquals("3 3 1 360.00 1", claim.get("EmpNo") + " " + claim.get("ChargeSubjectNo") + " " + claim.get("TypeNo") + " "
				+ claim.get("ExpenseSum") + " " + claim.get("ComNo"));
		// Both lines are bill type 6, with the count as pages and count × price as money.
		assertEquals("6|2|300.00|客户午餐;6|1|60.00|茶水", lines(claim.get("ChargeExpenseNo")));

		back(items, form);
		back(choose, items);
		back(types, choose);
		// Handing the results back up the chain makes 我的报销 open the unsubmitted list, which now
		// holds the new 招待费 claim.
		MyExpenseBillActivity unsubmitted = follow(types, MyExpenseBillActivity.class);
		list(unsubmitted, R.id.expense_list, 1);
		assertEquals("招待费", text(row(unsubmitted, R.id.expense_list, 0), R.id.expense_tv_subject));
	}

	@Test
	public void aClaimWithoutAmountsOrByAnEmployeeWithoutAccessIsRefused() {
		ExpenseDetailActivity types = billTypes(openExpense("LI", "li123"), 2);
		click(types, R.id.expense_ok_rel);
		ExpenseAddActivity form = follow(types, ExpenseAddActivity.class);
		// No items were entered, so the total is 0.00, the save fails and the form stays open.
		assertEquals("0.00", text(form, R.id.expense_money));
		click(form, R.id.expense_ok_rel);
		waitToast("新增失败！");
		assertFalse(form.isFinishing());

		// WANG's chooser shows three subjects where LI's shows two.
		types = billTypes(openExpense("WANG", "wang123"), 3);
		fill(types, 0, "1|80|墨盒");
		click(types, R.id.expense_ok_rel);
		form = follow(types, ExpenseAddActivity.class);
		click(form, R.id.expense_ok_rel);
		// WANG's claim has an amount, but he is refused for lack of access to the system.
		waitToast("您还未使用“报销系统”,不能进行报销。如需使用请联系客服（www.kefu.example）。");
		// Neither refusal adds a claim, and TCA004 keeps its single row.
		assertEquals(1, OaServer.rows("TCA004").size());
	}

	@Test
	public void anAccountingSubjectPickedBeforeTheItemsAreEditedIsKept() {
		ExpenseDetailActivity types = billTypes(openExpense("LI", "li123"), 2);
		fill(types, 0, "1|80|墨盒");
		click(types, R.id.expense_ok_rel);
		ExpenseAddActivity form = follow(types, ExpenseAddActivity.class);
		click(form, R.id.account_subject);
		ChooseSubjectActivity choose = follow(form, ChooseSubjectActivity.class);
		list(choose, R.id.expense_subject_gridview, 2);
		// Row 1 is 差旅费, which is stored as CalcSubjectNo 2.
		tap(choose, R.id.expense_subject_gridview, 1);
		back(form, choose);
		click(form, R.id.expense_money);
		ExpenseDetailActivity items = follow(form, ExpenseDetailActivity.class);
		// Reopening and confirming the items must not reset the accounting subject picked before.
		click(items, R.id.expense_ok_rel);
		back(form, items);
		assertEquals("差旅费", text(form, R.id.account_subject));
		type(form, R.id.expense_memo, "墨盒");
		click(form, R.id.expense_ok_rel);
		waitFinish(form);
		assertEquals("2", OaServer.find("TCA004", "Memo", "墨盒").get("CalcSubjectNo"));
	}

	/** The bill types of 办公费, the first subject the chooser shows (it shows n). */
	private static ExpenseDetailActivity billTypes(MyExpenseTypeActivity expense, int n) {
		click(expense, R.id.expense_add_rel);
		ChooseSubjectActivity choose = follow(expense, ChooseSubjectActivity.class);
		list(choose, R.id.expense_subject_gridview, n);
		tap(choose, R.id.expense_subject_gridview, 0);
		ExpenseDetailActivity types = follow(choose, ExpenseDetailActivity.class);
		// 办公费 has two bill types.
		list(types, R.id.expense_list, 2);
		return types;
	}
}
