/*
 * Drives an unsubmitted expense claim through its screens and checks two things: what the screens
 * show, and the rows the server holds (TCA004 for the claim header, TCA026 for its bill lines).
 * Each test seeds claims with claim(...) and opens one from the unsubmitted list with openClaim.
 * It then follows each started screen with follow and hands results back with back before
 * asserting on the returning screen. lines(no) reports a claim's lines as type|count|money|memo
 * joined by semicolons.
 */
package com.daldedex.oa.expense.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.daldedex.oa.expense.ExpenseCase;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import oa.OaServer;

/** An unsubmitted claim: add bills (J5), edit its header (J6, J7), submit (J8), delete (J9). */
public class ExpenseClaimTest extends ExpenseCase {

	@Test
	public void addBillsOfAnotherTypeToAClaim() {
		String no = claim("1", "1|2|30.00|签字笔");
		ExpenseBillDetailActivity claim = openClaim(unsubmitted(), 1);
		menu(claim, R.id.expense_add);
		ExpenseDetailActivity types = follow(claim, ExpenseDetailActivity.class);
		list(types, R.id.expense_list, 2);
		// Row 1 of the type list takes bills given as count|price|memo; the asserts below show
		// them stored as type-2 lines of 3×2 = 6.00 and 5×1.2 = 6.00.
		fill(types, 1, "3|2|打印", "5|1.2|彩印");
		click(types, R.id.expense_ok_rel1);
		waitFinish(types);
		assertEquals("新增成功！", toast());
		back(claim, types);
		list(claim, R.id.billlist, 2);
		// 30.00 + 6.00 + 6.00 = 42.00, both on the claim screen and in the header's ExpenseSum.
		assertEquals("42.00", text(claim, R.id.expense_money));
		assertEquals("42.00", OaServer.find("TCA004", "ChargeExpenseNo", no).get("ExpenseSum"));
		assertEquals("1|2|30.00|签字笔;2|3|6.00|打印;2|5|6.00|彩印", lines(no));
	}

	@Test
	public void addItemsFromTheLinesOfABillType() {
		String no = claim("1", "1|2|30.00|签字笔", "2|1|5.50|复印");
		ExpenseBillDetailActivity claim = openClaim(unsubmitted(), 1);
		click(claim, R.id.expense_money);
		ExpenseMoneyBillDetail byType = follow(claim, ExpenseMoneyBillDetail.class);
		// Row 1 of the per-type totals is type 2, which holds the 5.50 line.
		tap(byType, R.id.expense_list, 1);
		ExpenseMoneyDetailListActivity detail = follow(byType, ExpenseMoneyDetailListActivity.class);
		list(detail, R.id.expense_list, 1);
		click(detail, R.id.expense_edit_rel);
		ExpenseAddDetailListActivity add = follow(detail, ExpenseAddDetailListActivity.class);
		// Items also read count|price|memo: 30×0.5 = 15.00 and 8×1 = 8.00.
		items(add, "30|0.5|讲义", "8|1|彩印");
		click(add, R.id.expense_ok_rel);
		waitFinish(add);
		assertEquals("添加成功", toast());
		back(detail, add);
		list(detail, R.id.expense_list, 3);
		// 30.00 + 5.50 + 15.00 + 8.00 = 58.50 for the whole claim.
		assertEquals("58.50", OaServer.find("TCA004", "ChargeExpenseNo", no).get("ExpenseSum"));
		assertEquals("1|2|30.00|签字笔;2|1|5.50|复印;2|30|15.00|讲义;2|8|8.00|彩印", lines(no));
		click(detail, R.id.expense_return_rel);
		back(byType, detail);
		// Back on the per-type totals, the type-2 row now sums 5.50 + 15.00 + 8.00 = 28.50; the
		// test polls because the row refreshes after the return.
		waitUntil(() -> text(row(byType, R.id.expense_list, 1), R.id.expense_bill_money).equals("28.50"));
	}

	@Test
	public void billsAddedFromTheTotalsByTypeUpdateTheirTotal() {
		claim("1", "1|2|30.00|签字笔");
		ExpenseBillDetailActivity claim = openClaim(unsubmitted(), 1);
		click(claim, R.id.expense_money);
		ExpenseMoneyBillDetail byType = follow(claim, ExpenseMoneyBillDetail.class);
		click(byType, R.id.expense_add_rel);
		ExpenseDetailActivity types = follow(byType, ExpenseDetailActivity.class);
		list(types, R.id.expense_list, 2);
		fill(types, 1, "3|2|打印");
		click(types, R.id.expense_ok_rel1);
		waitFinish(types);
		back(byType, types);
		list(byType, R.id.expense_list, 2);
		// The sum label shows the new claim total, 30.00 + 3×2 = 36.00, behind a currency sign.
		waitUntil(() -> text(byType, R.id.expense_bill_sigma_ammount).equals("￥36.00"));
	}

	@Test
	public void editAClaimsMemoAndAccountingSubject() {
		String no = claim("1", "1|2|30.00|签字笔");
		ExpenseBillDetailActivity claim = openClaim(unsubmitted(), 1);
		// The update menu item reuses the add form, titled as an edit.
		menu(claim, R.id.expense_update);
		ExpenseAddActivity form = follow(claim, ExpenseAddActivity.class);
		assertEquals("修改报销", text(form, R.id.expense_title_text));
		type(form, R.id.expense_memo, "三月办公");
		click(form, R.id.account_subject);
		ChooseSubjectActivity choose = follow(form, ChooseSubjectActivity.class);
		list(choose, R.id.expense_subject_gridview, 2);
		// Grid row 1 is the subject the asserts expect: its name on the claim screen and
		// CalcSubjectNo 2 on the server.
		tap(choose, R.id.expense_subject_gridview, 1);
		back(form, choose);
		click(form, R.id.expense_ok_rel);
		waitFinish(form);
		assertEquals("修改成功！", toast());
		back(claim, form);
		// The claim screen puts a label before the memo, so the expected text differs from the
		// typed one.
		waitUntil(() -> text(claim, R.id.expense_memo).equals("备忘:三月办公"));
		assertEquals("差旅费", text(claim, R.id.account_subject));
		assertEquals("2", OaServer.find("TCA004", "ChargeExpenseNo", no).get("CalcSubjectNo"));
	}

	@Test
	public void editATravelClaimKeepsItsBillsPerLeg() {
		String no = travelClaim();
		ExpenseBillDetailActivity claim = openClaim(unsubmitted(), 1);
		menu(claim, R.id.expense_update);
		ExpenseAddActivity form = follow(claim, ExpenseAddActivity.class);
		// The form opens with the travel claim's total already filled in.
		assertEquals("1353.00", text(form, R.id.expense_money));
		type(form, R.id.expense_memo, "上海出差");
		click(form, R.id.expense_ok_rel);
		waitFinish(form);
		assertEquals("更新成功！", toast());
		assertEquals("上海出差", OaServer.find("TCA004", "ChargeExpenseNo", no).get("Memo"));
		// Editing the header leaves the per-leg lines intact: leg 2 keeps its type, count, money
		// and memo, and the claim still has two TCA026 rows.
		Map<String, String> stay = OaServer.find("TCA026", "TravelPathNo", "2");
		assertEquals("4 2 800.00 酒店", stay.get("BillTypeNo") + " " + stay.get("Pages") + " " + stay.get("ExteriorMoneySum") + " "
				+ stay.get("Memo"));
		assertEquals(2, OaServer.where("TCA026", "ChargeExpenseNo", no).size());
	}

	@Test
	public void submitAClaimThenRefuseOneItsSubjectsBudgetNoLongerCovers() {
		// Both claims charge 300.00 with the same first argument; the first submission succeeds
		// and the second is refused.
		String first = claim("3", "6|1|300.00|宴请");
		String second = claim("3", "6|1|300.00|宴请");
		MyExpenseBillActivity bills = unsubmitted();
		// Row 2 of the unsubmitted list is the first claim, as the TypeNo check below confirms.
		ExpenseBillDetailActivity claim = openClaim(bills, 2);
		click(claim, R.id.expense_ok_rel);
		waitFinish(claim);
		assertEquals("提交成功", toast());
		// TypeNo goes from 1 to 2 on submission; the refused claim keeps 1.
		assertEquals("2", OaServer.find("TCA004", "ChargeExpenseNo", first).get("TypeNo"));

		back(bills, claim);
		claim = openClaim(bills, 1);
		click(claim, R.id.expense_ok_rel);
		// The refusal shows as a toast while the screen stays open, so the test waits for the
		// toast, not for finishing.
		waitToast("提交失败");
		assertEquals("1", OaServer.find("TCA004", "ChargeExpenseNo", second).get("TypeNo"));
	}

	@Test
	public void deleteAClaimAfterConfirming() {
		String no = claim("1", "1|2|30.00|签字笔");
		ExpenseBillDetailActivity claim = openClaim(unsubmitted(), 1);
		menu(claim, R.id.expense_delete);
		// Deletion proceeds through the confirm dialog's OK button.
		ShadowDialog.getLatestDialog().findViewById(R.id.base_ok).performClick();
		waitFinish(claim);
		assertEquals("删除成功", toast());
		// Both the header and its lines are gone from the server.
		assertNull(OaServer.find("TCA004", "ChargeExpenseNo", no));
		assertNull(OaServer.find("TCA026", "ChargeExpenseNo", no));
	}
}
