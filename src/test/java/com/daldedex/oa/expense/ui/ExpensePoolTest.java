/*
 * Exercises the expense bill pool as user LI, checking both the screens and the rows OaServer
 * keeps. Bills go to TCA035 and their lines to TCA036; a claim goes to TCA004, TCA004Detail and
 * TCA026. pool() opens the pool from the expense type list, and subjectBills() goes one step
 * further into the single subject's bills once the expected count is listed. bill() seeds one bill
 * with one line directly into the server tables. Two tests swap a procedure in OaServer.PROCS for
 * one that throws, and restore it in a finally block so later tests get the normal procedure back.
 */
package com.daldedex.oa.expense.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.expense.ExpenseCase;
import com.valbenor.oa.R;

import org.junit.Test;

import java.util.Map;

import oa.OaServer;

/** The bill pool: add bills (J13), browse them (J12), delete (J14), turn ticked bills into a claim (J15). */
public class ExpensePoolTest extends ExpenseCase {

	@Test
	public void addBillsToThePoolThenBrowseThem() {
		MyBillPoolActivity pool = pool();
		// The pool starts with no subjects listed.
		list(pool, R.id.expense_list, 0);
		click(pool, R.id.expense_add_rel);
		ChooseSubjectActivity choose = follow(pool, ChooseSubjectActivity.class);
		// Two subjects are offered; the first is 办公费, which the pool row later shows.
		list(choose, R.id.expense_subject_gridview, 2);
		tap(choose, R.id.expense_subject_gridview, 0);
		BillPoolDetailActivity bills = follow(choose, BillPoolDetailActivity.class);
		assertEquals(StringUtils.getToday(), text(bills, R.id.expense_tv_date));
		list(bills, R.id.expense_list, 2);
		// Each string is count|price|memo for one line of the bill type at that row.
		fill(bills, 0, "2|12.5|文件夹", "1|5|便签");
		fill(bills, 1, "10|0.5|打印");
		// The total is the sum of count times price over all lines: 2×12.5 + 1×5 + 10×0.5 = 35.0,
		// shown here with one decimal.
		assertEquals("￥35.0", text(bills, R.id.expense_bill_sigma_ammount));
		click(bills, R.id.expense_ok_rel);
		// The toast is read only after the save has finished the screen.
		waitFinish(bills);
		assertEquals("新增成功！", toast());
		// The screens are unwound in order, bills then choose, so the pool is back in front and
		// reloads.
		back(choose, bills);
		back(pool, choose);

		list(pool, R.id.expense_list, 1);
		assertEquals("办公费(13) 35.00", text(row(pool, R.id.expense_list, 0), R.id.left_object) + " "
				+ text(row(pool, R.id.expense_list, 0), R.id.right_object));
		tap(pool, R.id.expense_list, 0);
		MyBillPoolBillListActivity subject = follow(pool, MyBillPoolBillListActivity.class);
		list(subject, R.id.expense_list, 2);
		assertEquals("￥35.00", text(subject, R.id.expense_bill_sigma_ammount));
		// Clicking the subject text, rather than the row's checkbox, opens the bill's lines.
		row(subject, R.id.expense_list, 0).findViewById(R.id.expense_tv_subject).performClick();
		ExpenseMoneyDetailListActivity lines = follow(subject, ExpenseMoneyDetailListActivity.class);
		list(lines, R.id.expense_list, 2);
		View line = row(lines, R.id.expense_list, 0);
		// The line's computed amount is 2 × 12.5 = 25.00.
		assertEquals("2 12.5 25.00 文件夹", text(line, R.id.expense_count) + " " + text(line, R.id.expense_price) + " "
				+ text(line, R.id.expense_cal) + " " + text(line, R.id.expense_memo));
		// There is one TCA035 bill per filled bill type for employee 3, while the three lines are
		// stored separately in TCA036.
		assertEquals(2, OaServer.where("TCA035", "EmpNo", "3").size());
		String stored = "";
		// The lines are concatenated in stored order, so the assertion also fixes their order.
		for (Map<String, String> l : OaServer.rows("TCA036")) stored += l.get("Pages") + "|" + l.get("Sum") + "|" + l.get("Memo") + ";";
		assertEquals("2|25.00|文件夹;1|5.00|便签;10|5.00|打印;", stored);
	}

	@Test
	public void deleteABillThenTurnTheOtherThreeIntoAClaim() {
		// Four bills are seeded, two of type 1 and two of type 2, each with one line.
		bill("1", "1", "2", "25.00", "文件夹");
		bill("2", "2", "10", "5.00", "打印");
		bill("3", "1", "1", "8.00", "订书机");
		bill("4", "2", "4", "2.00", "复印");
		MyBillPoolBillListActivity bills = subjectBills(4);
		// Only row 3 is ticked, and deleting it removes bill 4, so the list keeps insertion order.
		row(bills, R.id.expense_list, 3).findViewById(R.id.expense_cb_mark).performClick();
		menu(bills, R.id.expense_delete);
		waitToast("更新成功！");
		list(bills, R.id.expense_list, 3);
		assertEquals(null, OaServer.find("TCA035", "BillNo", "4"));

		// The select-all box shares its id with the row boxes, so only the direct children of the
		// list's parent are scanned.
		ViewGroup screen = (ViewGroup) bills.findViewById(R.id.expense_list).getParent();
		for (int i = 0; i < screen.getChildCount(); i++)
			if (screen.getChildAt(i).getId() == R.id.expense_cb_mark) screen.getChildAt(i).performClick(); // 全选, not a row's box
		menu(bills, R.id.expense_more);
		ExpenseAddActivity form = follow(bills, ExpenseAddActivity.class);
		// The remaining bills total 25.00 + 5.00 + 8.00 = 38.00.
		assertEquals("38.00", text(form, R.id.expense_money));
		click(form, R.id.expense_ok_rel);
		waitFinish(form);
		back(bills, form);
		// Once the claim is saved, the bill list finishes as well.
		waitFinish(bills);
		// Every remaining pool bill was used up by the claim.
		assertEquals(0, OaServer.rows("TCA035").size());
		Map<String, String> claim = OaServer.find("TCA004", "ExpenseSum", "38.00");
		assertEquals("1 1", claim.get("ChargeSubjectNo") + " " + claim.get("TypeNo"));
		// All three bills are linked to the new claim.
		assertEquals(3, OaServer.where("TCA026", "ChargeExpenseNo", claim.get("ChargeExpenseNo")).size());
		String lines = "";
		for (Map<String, String> l : OaServer.where("TCA004Detail", "ChargeExpenseNo", claim.get("ChargeExpenseNo")))
			lines += l.get("BillTypeNo") + ":" + l.get("Pages") + ":" + l.get("Sum1") + " ";
		// Detail lines are grouped per bill type. Type 2 holds the single 10-page bill of 5.00.
		// Type 1 merges bills 1 and 3: pages 2+1 = 3 and sum 25.00+8.00 = 33.00.
		assertEquals("2:10:5.00 1:3:33.00 ", lines);
	}

	@Test
	public void aClaimIsNotOpenedWhenABillsItemsFailToLoad() {
		bill("1", "1", "2", "25.00", "文件夹");
		bill("2", "2", "10", "5.00", "打印");
		MyBillPoolBillListActivity bills = subjectBills(2);
		row(bills, R.id.expense_list, 0).findViewById(R.id.expense_cb_mark).performClick();
		row(bills, R.id.expense_list, 1).findViewById(R.id.expense_cb_mark).performClick();
		// The original procedure is kept so the wrapper can delegate to it and the finally block
		// can put it back.
		OaServer.Proc items = OaServer.PROCS.get("GetTCA036");
		OaServer.PROCS.put("GetTCA036", r -> {
			// Only bill 2's item load fails, so the failure comes after the first bill has loaded.
			if ("2".equals(r.p("BillNo"))) throw new IllegalStateException("the server is down");
			return items.call(r);
		});
		try {
			menu(bills, R.id.expense_more);
			waitToast("服务器返回错误码");
		} finally {
			OaServer.PROCS.put("GetTCA036", items);
		}
		// No claim form was started and both bills are still in the pool.
		assertNull(shadowOf(bills).getNextStartedActivity());
		assertEquals(2, OaServer.rows("TCA035").size());
	}

	@Test
	public void deleteAfterAFailedLoadAsksForABill() {
		bill("1", "1", "2", "25.00", "文件夹");
		MyBillPoolActivity pool = pool();
		list(pool, R.id.expense_list, 1);
		// put returns the previous procedure, which is kept for the restore.
		OaServer.Proc list = OaServer.PROCS.put("GetTCA035Detail", r -> { throw new IllegalStateException("the server is down"); });
		MyBillPoolBillListActivity bills;
		try {
			tap(pool, R.id.expense_list, 0);
			bills = follow(pool, MyBillPoolBillListActivity.class);
			waitToast("服务器返回错误码");
		} finally {
			OaServer.PROCS.put("GetTCA035Detail", list);
		}
		// After the failed load no bill is listed or ticked, so delete must ask for one.
		menu(bills, R.id.expense_delete);
		assertEquals("请先选择票据！", toast());
	}

	@Test
	public void aBillTypeWhoseItemsAreClearedAgainIsLeftOut() {
		MyBillPoolActivity pool = pool();
		list(pool, R.id.expense_list, 0);
		click(pool, R.id.expense_add_rel);
		ChooseSubjectActivity choose = follow(pool, ChooseSubjectActivity.class);
		list(choose, R.id.expense_subject_gridview, 2);
		tap(choose, R.id.expense_subject_gridview, 0);
		BillPoolDetailActivity bills = follow(choose, BillPoolDetailActivity.class);
		list(bills, R.id.expense_list, 2);
		fill(bills, 0, "2|12.5|文件夹");
		tap(bills, R.id.expense_list, 0);
		ExpenseAddDetailListActivity items = follow(bills, ExpenseAddDetailListActivity.class);
		// Emptying the count of type 1's only line should leave that whole type out of the save.
		type(row(items, R.id.expense_list, 0), R.id.expense_count, "");
		click(items, R.id.expense_ok_rel);
		back(bills, items);
		fill(bills, 1, "10|0.5|打印");
		// Only type 2 remains: 10 × 0.5 = 5.0.
		assertEquals("￥5.0", text(bills, R.id.expense_bill_sigma_ammount));
		click(bills, R.id.expense_ok_rel);
		waitFinish(bills);
		assertEquals(1, OaServer.rows("TCA035").size());
		assertEquals("2 10 5.00", OaServer.rows("TCA035").get(0).get("BillTypeNo") + " " + OaServer.rows("TCA035").get(0).get("Pages")
				+ " " + OaServer.rows("TCA035").get(0).get("Sum"));
	}

	/** 票据池 as 我的报销 lists it. */
	private static MyBillPoolActivity pool() {
		// The type list has four entries, and the fourth opens the pool.
		MyExpenseTypeActivity types = openExpense("LI", "li123");
		list(types, R.id.expense_list, 4);
		tap(types, R.id.expense_list, 3);
		return follow(types, MyBillPoolActivity.class);
	}

	/** The pool's one subject opened, once its given number of bills is listed. */
	private static MyBillPoolBillListActivity subjectBills(int count) {
		MyBillPoolActivity pool = pool();
		list(pool, R.id.expense_list, 1);
		tap(pool, R.id.expense_list, 0);
		MyBillPoolBillListActivity bills = follow(pool, MyBillPoolBillListActivity.class);
		list(bills, R.id.expense_list, count);
		return bills;
	}

	/** A pool bill of LI's on 办公费 with one line. */
	private static void bill(String no, String type, String pages, String sum, String memo) {
		OaServer.insert("TCA035", "BillNo", no, "EmpNo", "3", "SubjectNo", "1", "BillTypeNo", type, "Pages", pages, "Sum", sum,
				"Exp", "", "pDt", "2025-03-05", "RegDt", "2025-03-05 10:00:00");
		// Price is sum divided by pages, to two decimals. For example, 25.00 / 2 gives "12.50" and
		// 5.00 / 10 gives "0.50".
		OaServer.insert("TCA036", "DetailNo", no, "BillNo", no, "Pages", pages, "Sum", sum,
				"Price", String.format("%.2f", Double.parseDouble(sum) / Integer.parseInt(pages)), "Memo", memo);
	}
}
