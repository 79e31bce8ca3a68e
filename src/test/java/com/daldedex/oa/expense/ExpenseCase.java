package com.daldedex.oa.expense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.expense.ui.ExpenseAddDetailListActivity;
import com.daldedex.oa.expense.ui.ExpenseBillDetailActivity;
import com.daldedex.oa.expense.ui.MyExpenseBillActivity;
import com.daldedex.oa.expense.ui.MyExpenseTypeActivity;
import com.daldedex.oa.main.ui.MainActivity;
import com.valbenor.oa.R;

import java.util.Map;


import oa.OaServer;

/** Steps of the expense tests: 我的报销 from the main screen, lists, popups, results, LI's claims. */
public abstract class ExpenseCase extends OaTestCase {

	/** Logs in and opens 我的报销 as the main screen's 报销 tile does. */
	protected static MyExpenseTypeActivity openExpense(String user, String pwd) {
		// Logs in first, because the 报销 tile's handler is called directly on the main screen that
		// login returns.
		MainActivity main = login(user, pwd);
		UIHelper.showExpense(main);
		return follow(main, MyExpenseTypeActivity.class);
	}

	/** Waits until the list shows n rows. */
	protected static void list(Activity a, int id, int n) {
		// Polls until the count equals n exactly. An unloaded list counts -1, so waiting for 0
		// rows is not met before the adapter is set.
		waitUntil(() -> count(a, id) == n);
	}

	/** The rows the list holds now (-1 before it has an adapter). */
	protected static int count(Activity a, int id) {
		// The view under id must be an AdapterView, or the cast throws.
		AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
		return v.getAdapter() == null ? -1 : v.getAdapter().getCount();
	}

	/** Row pos as the list draws it. */
	protected static View row(Activity a, int id, int pos) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
		// No view is passed to reuse, so the adapter builds a new row view on every call.
		return v.getAdapter().getView(pos, null, v);
	}

	protected static void tap(Activity a, int id, int pos) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
		// Passes pos as the item id too, so listeners see the position and not the adapter's
		// getItemId.
		v.performItemClick(row(a, id, pos), pos, pos);
	}



	/** Hands a finished screen's result to the one that started it, as Android does. */
	protected static void back(Activity parent, Activity child) {
		// Refuses to deliver a result while the child is still open. Otherwise the parent would
		// act on a result the screen never returned.
		assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
		// Sends the child's own start intent back with its result code and data, as
		// onActivityResult would get them.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The content of the popup menu shown last. */

	protected static void waitToast(String text) {
		// Polls, so a toast that appears after this call still counts. The text must match
		// exactly.
		waitUntil(() -> text.equals(toast()));
	}

	protected static void waitFinish(Activity a) {
		// Only waits for finish() to be called. back() still has to deliver the result.
		waitUntil(a::isFinishing);
	}

	/** LI's unsubmitted claims, opened from 我的报销 as a user taps them. */
	protected static MyExpenseBillActivity unsubmitted() {
		MyExpenseTypeActivity types = openExpense("LI", "li123");
		// Waits for all four status rows before tapping, so the taps act on a loaded list. Row 0
		// is 未提交报销.
		list(types, R.id.expense_list, 4);
		tap(types, R.id.expense_list, 0);
		return follow(types, MyExpenseBillActivity.class);
	}

	/** Opens the first of the n claims listed. */
	protected static ExpenseBillDetailActivity openClaim(MyExpenseBillActivity bills, int n) {
		list(bills, R.id.expense_list, n);
		tap(bills, R.id.expense_list, 0);
		ExpenseBillDetailActivity claim = follow(bills, ExpenseBillDetailActivity.class);
		// The header fills in after the claim loads. An empty subject means the screen is not
		// ready yet.
		waitUntil(() -> text(claim, R.id.expense_subject).length() > 0);
		return claim;
	}

	/** Taps an entry of the screen's operate menu. */
	protected static void menu(Activity a, int item) {
		// The popup exists only after the operate button is clicked, so popup() must come second.
		click(a, R.id.expense_operate_rel);
		click(popup(), item);
	}

	/** Enters the items "count|price|memo" of the bill type in row pos of a bill-type list and confirms them. */
	protected static void fill(Activity types, int pos, String... items) {
		tap(types, R.id.expense_list, pos);
		ExpenseAddDetailListActivity list = follow(types, ExpenseAddDetailListActivity.class);
		// The item list must already have at least items.length rows.
		items(list, items);
		click(list, R.id.expense_ok_rel);
		// Delivers the confirmed items to the bill-type screen. Without this step it never sees
		// them.
		back(types, list);
	}

	/** Types the items "count|price|memo" into the rows of a bill type's item list, one a row. */
	protected static void items(ExpenseAddDetailListActivity list, String... items) {
		for (int i = 0; i < items.length; i++) {
			// Count, price and memo must all be non-empty. "2|150|" splits to two fields, and f[2]
			// throws. Saved money is count × price, so "2|150|客户午餐" becomes 300.00.
			String[] f = items[i].split("\\|");
			View item = row(list, R.id.expense_list, i);
			type(item, R.id.expense_count, f[0]);
			type(item, R.id.expense_price, f[1]);
			type(item, R.id.expense_memo, f[2]);
		}
	}

	/** The item lines the stand-in holds for the claim, "type|pages|money|memo[|leg]" as claim() takes them, joined by ";". */
	protected static String lines(String no) {
		String s = "";
		for (Map<String, String> i : OaServer.where("TCA026", "ChargeExpenseNo", no))
			s += (s.isEmpty() ? "" : ";") + i.get("BillTypeNo") + "|" + i.get("Pages") + "|" + i.get("ExteriorMoneySum") + "|" + i.get("Memo")
					+ (i.get("TravelPathNo").isEmpty() ? "" : "|" + i.get("TravelPathNo"));
		return s;
	}

	/**
	 * An unsubmitted claim of LI's on the subject, dated 2025-03-03, with one item line a bill type
	 * "type|pages|money|memo[|leg]"; returns its number.
	 */
	protected static String claim(String subject, String... items) {
		String no = OaServer.nextNo("TCA004", "ChargeExpenseNo");
		double sum = 0;
		for (String i : items) {
			// The extra "|" and the -1 limit keep a fifth field even without a leg.
			// "1|2|30.00|签字笔" gives f[4] = "", while "3|1|553.00|高铁|1" gives f[4] = "1". Without
			// -1, the trailing empty string is dropped and f[4] throws.
			String[] f = (i + "|").split("\\|", -1);
			OaServer.insert("TCA026", "DetailNo", OaServer.nextNo("TCA026", "DetailNo"), "ChargeExpenseNo", no, "TravelPathNo", f[4],
					"BillTypeNo", f[0], "Pages", f[1], "ExteriorMoneySum", f[2], "Memo", f[3]);
			OaServer.insert("TCA004Detail", "ChargeExpenseNo", no, "BillTypeNo", f[0], "Pages", f[1], "Sum1", f[2]);
			sum += Double.parseDouble(f[2]);
		}
		// TypeNo "1" marks the claim unsubmitted; submitting changes it to "2". The total is
		// rounded to two places, so 30.00 + 5.50 is stored as "35.50".
		OaServer.insert("TCA004", "ChargeExpenseNo", no, "EmpNo", "3", "TypeNo", "1", "ChargeSubjectNo", subject,
				"ExpenseSum", String.format("%.2f", sum), "RenderAccountDt", "2025-03-03", "Memo", "", "pDt", "2025-03-02",
				"CalcSubjectNo", subject, "ComNo", "1", "TravelNo", "");
		return no;
	}

	/** LI's trip 北京→上海 on 2025-03-01 13:30 and the stay in 上海 till 03-03 09:00. */
	protected static void trip(String claimed) {
		// Claimed "0" leaves the trip offered in the unclaimed-trip chooser. Claimed "1" marks it
		// already claimed.
		OaServer.insert("Travel", "TravelNo", "1", "EmpNo", "3", "TravelName", "北京→上海", "Claimed", claimed);
		OaServer.insert("TravelPath", "TravelPathNo", "1", "TravelNo", "1", "StartCityNo", "1", "EndCityNo", "2",
				"StartTime", "2025-03-01 08:00:00", "EndTime", "2025-03-01 13:30:00");
		// An empty EndCityNo makes this row the stay in the leg's end city. Claim lines point at
		// it with leg 2.
		OaServer.insert("TravelPath", "TravelPathNo", "2", "TravelNo", "1", "StartCityNo", "2", "EndCityNo", "",
				"StartTime", "2025-03-01 13:30:00", "EndTime", "2025-03-03 09:00:00");
	}

	/** The trip claimed: 553.00 交通费 on the first leg, 800.00 住宿费 (2 nights) on the stay. */
	protected static String travelClaim() {
		trip("1");
		String no = claim("2", "3|1|553.00|高铁|1", "4|2|800.00|酒店|2");
		// claim() stores an empty TravelNo. This links the claim to trip 1, so the total is 553.00
		// + 800.00 = 1353.00.
		OaServer.find("TCA004", "ChargeExpenseNo", no).put("TravelNo", "1");
		return no;
	}
}
