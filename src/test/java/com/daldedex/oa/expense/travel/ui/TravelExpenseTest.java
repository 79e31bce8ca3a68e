/*
 * Tests travel claims filed by itinerary and read back by leg, built on ExpenseCase's steps.
 * byItinerary() goes from 我的报销 through 差旅费 and the 按照行程报销 choice to a leg's bill screen, which
 * first asks for a new leg or an unclaimed trip. city() and times() fill in a new leg's form. Each
 * test then totals bills through the leg list and the claim form, and checks the TCA004 claim, its
 * TCA026 item lines, the TCA004Detail sums per bill type and the Travel row's Claimed flag.
 */
package com.daldedex.oa.expense.travel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.daldedex.oa.base.widget.SelectCityActivity;
import com.daldedex.oa.expense.ExpenseCase;
import com.daldedex.oa.expense.ui.ChooseSubjectActivity;
import com.daldedex.oa.expense.ui.ChooseUsingTravelActivity;
import com.daldedex.oa.expense.ui.ExpenseAddActivity;
import com.daldedex.oa.expense.ui.ExpenseAddTravelPathActivity;
import com.daldedex.oa.expense.ui.ExpenseBillDetailActivity;
import com.daldedex.oa.expense.ui.MyExpenseTypeActivity;
import com.daldedex.oa.main.ui.MainObjectAddSelDialog;
import com.valbenor.oa.R;

import org.junit.Test;

import java.util.Map;

import oa.OaServer;

/** Travel claims by itinerary: file one on a new leg or an unclaimed trip (J10), view one by leg and add bills (J11). */
public class TravelExpenseTest extends ExpenseCase {

	@Test
	public void fileATravelClaimOnANewLeg() {
		// With no trip seeded, the bills screen opens the new-leg form first.
		TravelExpenseBillDetailActivity bills = byItinerary();
		ExpenseAddTravelPathActivity leg = follow(bills, ExpenseAddTravelPathActivity.class);
		city(leg, R.id.expense_add_tp_start_city_txt, "北京");
		city(leg, R.id.expense_add_tp_end_city_txt, "上海");
		times(leg, "2025-03-01", "08:00", "13:30");
		click(leg, R.id.expense_save_rel);
		back(bills, leg);
		// Waits for two TravelPath rows and for the latest dialog to close before reading the
		// bills screen.
		waitUntil(() -> OaServer.rows("TravelPath").size() == 2 && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertEquals("北京→上海(在途)", text(bills, R.id.expense_tv_subject2));
		list(bills, R.id.expense_list, 3);
		// Row 0 is 交通费, BillTypeNo 3: 1 × 793 = 793 and 2 × 35 = 70, so the leg carries 863.
		fill(bills, 0, "1|793|高铁", "2|35|地铁");
		click(bills, R.id.expense_ok_rel);

		TravelExpenseAddActivity legs = follow(bills, TravelExpenseAddActivity.class);
		list(legs, R.id.expense_list, 2);
		// The leg list total has a currency sign and two decimals: 793 + 70 = 863 gives ￥863.00.
		assertEquals("￥863.00", text(legs, R.id.expense_bill_sigma_ammount));
		click(legs, R.id.expense_ok_rel);
		ExpenseAddActivity form = follow(legs, ExpenseAddActivity.class);
		type(form, R.id.expense_memo, "上海出差");
		click(form, R.id.expense_ok_rel);
		waitFinish(form);
		assertEquals("更新成功！", toast());

		Map<String, String> claim = OaServer.find("TCA004", "Memo", "上海出差");
		// Subject 2 is 差旅费, and the claim is tied to trip 1 with the 863.00 total.
		assertEquals("2 1 863.00", claim.get("ChargeSubjectNo") + " " + claim.get("TravelNo") + " " + claim.get("ExpenseSum"));
		// Each item keeps its count as pages and count × price as money, and both items hang on
		// leg 1.
		assertEquals("3|1|793.00|高铁|1;3|2|70.00|地铁|1", lines(claim.get("ChargeExpenseNo")));
		// Filing the claim marks the trip as claimed.
		assertEquals("1", OaServer.find("Travel", "TravelNo", "1").get("Claimed"));
	}

	@Test
	public void fileATravelClaimOnATripNotYetClaimed() {
		// Seeds trip 1 as unclaimed, so the bills screen offers it in the trip chooser instead of
		// a new-leg form.
		trip("0");
		TravelExpenseBillDetailActivity first = byItinerary();
		ChooseUsingTravelActivity trips = follow(first, ChooseUsingTravelActivity.class);
		list(trips, R.id.expense_list, 1);
		tap(trips, R.id.expense_list, 0);
		waitFinish(trips);
		back(first, trips);
		// Choosing the trip lists its two legs: the train to 上海 and the stay there.
		TravelExpenseAddActivity legs = follow(first, TravelExpenseAddActivity.class);
		list(legs, R.id.expense_list, 2);
		tap(legs, R.id.expense_list, 1);
		TravelExpenseBillDetailActivity stay = follow(legs, TravelExpenseBillDetailActivity.class);
		// The stay has no end city, so only 上海 shows, with its dates shortened to yy-MM-dd.
		assertEquals("上海 25-03-01 13:30~25-03-03 09:00", text(stay, R.id.expense_tv_subject2) + " " + text(stay, R.id.expense_tv_date));
		// Row 1 is 住宿费, BillTypeNo 4: 2 nights × 400 = 800.
		fill(stay, 1, "2|400|酒店");
		click(stay, R.id.expense_ok_rel);
		back(legs, stay);
		assertEquals("￥800.00", text(legs, R.id.expense_bill_sigma_ammount));
		click(legs, R.id.expense_ok_rel);
		ExpenseAddActivity form = follow(legs, ExpenseAddActivity.class);
		click(form, R.id.expense_ok_rel);
		waitFinish(form);
		// The lodging item is stored against the stay, TravelPathNo 2.
		Map<String, String> item = OaServer.find("TCA026", "TravelPathNo", "2");
		assertEquals("4 2 800.00 酒店", item.get("BillTypeNo") + " " + item.get("Pages") + " " + item.get("ExteriorMoneySum") + " "
				+ item.get("Memo"));
		assertEquals("1", OaServer.find("Travel", "TravelNo", "1").get("Claimed"));
	}

	@Test
	public void aLegOrATravelClaimMissingWhatItNeedsIsRefused() {
		TravelExpenseBillDetailActivity bills = byItinerary();
		ExpenseAddTravelPathActivity leg = follow(bills, ExpenseAddTravelPathActivity.class);
		// An empty form fails on the start city first.
		click(leg, R.id.expense_save_rel);
		assertEquals("出发城市不可为空", toast());
		city(leg, R.id.expense_add_tp_start_city_txt, "北京");
		city(leg, R.id.expense_add_tp_end_city_txt, "上海");
		// An end time of 08:00 before a start of 13:30 on the same date is refused.
		times(leg, "2025-03-01", "13:30", "08:00");
		click(leg, R.id.expense_save_rel);
		assertEquals("到达时间应晚于出发时间！", toast());
		times(leg, "2025-03-01", "08:00", "13:30");
		click(leg, R.id.expense_save_rel);
		back(bills, leg);
		waitUntil(() -> OaServer.rows("TravelPath").size() == 2 && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		list(bills, R.id.expense_list, 3);
		// Goes on without entering any bill, so every total stays at zero.
		click(bills, R.id.expense_ok_rel);
		TravelExpenseAddActivity legs = follow(bills, TravelExpenseAddActivity.class);
		click(legs, R.id.expense_ok_rel);
		ExpenseAddActivity form = follow(legs, ExpenseAddActivity.class);
		// The form refuses to file a claim that has no items.
		click(form, R.id.expense_ok_rel);
		assertEquals("请先填写明细！", toast());
		// The refusals leave TCA004 with a single row.
		assertEquals(1, OaServer.rows("TCA004").size());
	}

	@Test
	public void viewATravelClaimByLegAndAddBillsToALeg() {
		// travelClaim() seeds 553.00 on leg 1 and 800.00 on leg 2, 1353 in total.
		String no = travelClaim();
		ExpenseBillDetailActivity claim = openClaim(unsubmitted(), 1);
		click(claim, R.id.expense_money);
		TravelExpenseBillActivity legs = follow(claim, TravelExpenseBillActivity.class);
		list(legs, R.id.expense_list, 2);
		// This screen shows the total with one decimal and no currency sign: 553 + 800 = 1353.0.
		assertEquals("1353.0", text(legs, R.id.expense_bill_sigma_ammount));
		tap(legs, R.id.expense_list, 0);
		TravelExpensseBillWatchDetailActivity leg = follow(legs, TravelExpensseBillWatchDetailActivity.class);
		assertEquals("北京→上海 25-03-01 08:00~13:30", text(leg, R.id.expense_tv_subject2) + " " + text(leg, R.id.expense_tv_date));
		// The first leg holds one bill type, 交通费.
		list(leg, R.id.expense_list, 1);

		click(leg, R.id.expense_add_rel);
		TravelExpenseBillDetailActivity add = follow(leg, TravelExpenseBillDetailActivity.class);
		list(add, R.id.expense_list, 3);
		// Adds 2 × 4 = 8 to 交通费 on this leg.
		fill(add, 0, "2|4|地铁");
		click(add, R.id.expense_ok_rel);
		waitFinish(add);
		assertEquals("新增成功！", toast());
		back(leg, add);
		// The leg total rises from 553 to 561.
		waitUntil(() -> text(leg, R.id.expense_bill_sigma_ammount).equals("￥561.0"));
		// The per-type sum for 交通费 grows to 561.00, and the claim total grows from 1353.00 to
		// 1361.00.
		assertEquals("561.00", OaServer.find("TCA004Detail", "BillTypeNo", "3").get("Sum1"));
		assertEquals("1361.00", OaServer.find("TCA004", "ChargeExpenseNo", no).get("ExpenseSum"));

		click(leg, R.id.expense_return_rel);
		back(legs, leg);
		// Returning makes the leg list reload its total, now 1361.0.
		waitUntil(() -> text(legs, R.id.expense_bill_sigma_ammount).equals("1361.0"));
		tap(legs, R.id.expense_list, 0);
		TravelExpensseBillWatchDetailActivity again = follow(legs, TravelExpensseBillWatchDetailActivity.class);
		assertEquals("￥561.0", text(again, R.id.expense_bill_sigma_ammount));
		click(legs, R.id.expense_return_rel);
		back(claim, legs);
		// The claim screen shows the new total once the leg list hands its result back.
		waitUntil(() -> text(claim, R.id.expense_money).equals("1361.00"));
	}

	@Test
	public void billsAddToALegAfterAnotherBillTypeWasOpenedAndLeft() {
		travelClaim();
		ExpenseBillDetailActivity claim = openClaim(unsubmitted(), 1);
		click(claim, R.id.expense_money);
		TravelExpenseBillActivity legs = follow(claim, TravelExpenseBillActivity.class);
		list(legs, R.id.expense_list, 2);
		tap(legs, R.id.expense_list, 0);
		TravelExpensseBillWatchDetailActivity leg = follow(legs, TravelExpensseBillWatchDetailActivity.class);
		click(leg, R.id.expense_add_rel);
		TravelExpenseBillDetailActivity add = follow(leg, TravelExpenseBillDetailActivity.class);
		list(add, R.id.expense_list, 3);
		// 住宿费's items are opened and left; on a phone that screen edits a copy, so it is only cancelled here.
		tap(add, R.id.expense_list, 1);
		Intent items = nextStarted(add);
		// The items screen's start intent is answered as cancelled, as if the user backed out of
		// 住宿费's items.
		shadowOf(add).receiveResult(items, Activity.RESULT_CANCELED, null);
		fill(add, 0, "2|4|地铁");
		click(add, R.id.expense_ok_rel);
		waitFinish(add);
		assertEquals("新增成功！", toast());
		// The 交通费 bill still lands in leg 1's sum, 553 + 8 = 561.00, so the 住宿费 screen that was
		// opened and left did not take its place.
		assertEquals("561.00", OaServer.find("TCA004Detail", "BillTypeNo", "3").get("Sum1"));
	}

	/** From 我的报销's "+": 差旅费, 按照行程报销; the bills of a leg, which asks for the leg first. */
	private static TravelExpenseBillDetailActivity byItinerary() {
		MyExpenseTypeActivity types = openExpense("LI", "li123");
		click(types, R.id.expense_add_rel);
		ChooseSubjectActivity choose = follow(types, ChooseSubjectActivity.class);
		// Row 1 of the two subjects is 差旅费.
		list(choose, R.id.expense_subject_gridview, 2);
		tap(choose, R.id.expense_subject_gridview, 1);
		MainObjectAddSelDialog how = follow(choose, MainObjectAddSelDialog.class);
		// Row 0 of the dialog is 按照行程报销.
		tap(how, R.id.obj_add_sel_lv, 0);
		back(choose, how);
		return follow(choose, TravelExpenseBillDetailActivity.class);
	}

	/** Picks a city by searching it in the city picker. */
	private static void city(ExpenseAddTravelPathActivity leg, int field, String name) {
		click(leg, field);
		SelectCityActivity city = follow(leg, SelectCityActivity.class);
		// Waits for the full city list, more than five rows, before searching, so the search
		// filters loaded data and leaves one match.
		waitUntil(() -> count(city, R.id.city_body_list) > 5);
		type(city, R.id.city_search_edt, name);
		list(city, R.id.city_body_list, 1);
		tap(city, R.id.city_body_list, 0);
		back(leg, city);
	}

	private static void times(ExpenseAddTravelPathActivity leg, String date, String start, String end) {
		// Start and end share the date and only the times differ, which is what the form's order
		// check compares.
		type(leg, R.id.expense_add_tp_start_date, date);
		type(leg, R.id.expense_add_tp_start_time, start);
		type(leg, R.id.expense_add_tp_end_date, date);
		type(leg, R.id.expense_add_tp_end_time, end);
	}
}
