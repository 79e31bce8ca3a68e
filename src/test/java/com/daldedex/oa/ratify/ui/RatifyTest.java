/*
 * Walks the approval screens: the kinds list opened from the main screen's to-do row, a kind's
 * pending bills, sorting and querying them, a bill's header and detail tables, and pooling ticked
 * bills to approve or reject them. Each bill's State in the server's RatifyBill table is checked
 * afterwards. next() builds each screen from the intent its parent started and keeps its
 * ActivityController in the screens map. turned() can then recreate a screen as a rotation does,
 * and backBelow() brings the screen underneath to the front with the finished one's result. Server
 * procedures are swapped in OaServer.PROCS and restored in finally.
 */
package com.daldedex.oa.ratify.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.base.entity.NotificationBean;
import com.daldedex.oa.ratify.utils.RatifyVar;
import com.valbenor.oa.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oa.OaServer;

/** Approvals: reached from the to-do list's 审批 row on the main screen, against the stand-in's bills. */
public class RatifyTest extends OaTestCase {

	@Before
	public void freshProcess() {
		// RatifyVar is the app's process-wide state: a new start of the app has it empty.
		RatifyVar.REVIEWPOOL.clear();
		// Runs before every test so pooled, ticked and loaded bills and the chosen bill number
		// cannot carry over from an earlier test.
		RatifyVar.CHECKVALUES.clear();
		RatifyVar.ALLDATAS.clear();
		RatifyVar.BLNO = null;
	}

	@Test
	public void reminderOpensKindsAndAKindListsItsPendingBills() {
		RatifyMainAcvitity kinds = openKinds();
		// Each kind row joins its kind number and its details text; the count in parentheses
		// matches the kind's pending bills, three and one.
		assertEquals("[TAE020 费用报销单(3), TAF040 请假单(1)]",
				texts(list(kinds, R.id.ratify_bills_list), R.id.ratify_main_blkindno, R.id.ratify_main_item_details).toString());

		RatifyListAcvitity bills = openKind(kinds, 0);
		// Kind 0 opens its bills under a title built from the kind's name; each row joins the bill
		// number with its upper and lower text lines.
		assertEquals("待审批费用报销单", text(bills, R.id.head_left_text));
		assertEquals("[20001 申请人:张伟 部门:研发部 金额:1200 日期:2024-03-01  事由:出差北京, "
				+ "20002 申请人:王芳 部门:市场部 金额:860 日期:2024-03-05  事由:客户招待, "
				+ "20003 申请人:张伟 部门:研发部 金额:300 日期:2024-03-08  事由:办公用品]",
				texts(list(bills, R.id.ratify_list_context), R.id.ratify_list_item_BlNo, R.id.ratify_list_item_text_up,
						R.id.ratify_list_item_text_dow).toString());
	}

	@Test
	public void listSortsByAFieldAndQueriesTickedValues() {
		RatifyListAcvitity bills = openKind(openKinds(), 0);
		click(bills, R.id.ratify_sort_lly);
		ListView menu = popupList(R.id.ratify_sort_lv);
		assertEquals("[按申请人排序, 按部门排序, 按申请人查询, 按部门查询]", texts(menu, R.id.item_text).toString());
		// The first entry sorts by applicant, so the two bills sharing an applicant come first:
		// 20001, 20003, then 20002.
		tap(menu, 0);
		assertEquals("[20001, 20003, 20002]", texts(list(bills, R.id.ratify_list_context), R.id.ratify_list_item_BlNo).toString());

		click(bills, R.id.ratify_sort_lly);
		// Entry 3 queries by department. The query screen lists each department once; ticking the
		// second and confirming leaves only that department's bill after the list reloads.
		tap(popupList(R.id.ratify_sort_lv), 3);
		FiltrationByKindActivity query = next(bills, FiltrationByKindActivity.class);
		assertEquals("按部门查询", text(query, R.id.filtration_list_title));
		ListView values = list(query, R.id.filtration_list_context);
		assertEquals("[研发部, 市场部]", texts(values, R.id.filtration_list_item_key).toString());
		tick(values, 1);
		click(query, R.id.filtration_ok);
		backBelow(query, bills);
		waitUntil(() -> list(bills, R.id.ratify_list_context).getAdapter().getCount() == 1);
		assertEquals("[20002]", texts(list(bills, R.id.ratify_list_context), R.id.ratify_list_item_BlNo).toString());
	}

	@Test
	public void aBillShowsItsHeaderAndDetailTablesAndMovesOnOncePooled() {
		RatifyListAcvitity bills = openKind(openKinds(), 0);
		tap(list(bills, R.id.ratify_list_context), 0);
		// The bill screen is recreated right after opening. Its header list lives in a fragment
		// and is awaited; each header row joins a label and a value.
		RatifyDetailMainAcvitity bill = turned(next(bills, RatifyDetailMainAcvitity.class)); // the phone turned as it opens
		assertEquals("费用报销单 - 审批列表", text(bill, R.id.head_left_text));
		waitUntil(() -> bill.findViewById(R.id.ratify_details_frament_list) != null
				&& list(bill, R.id.ratify_details_frament_list).getAdapter() != null);
		assertEquals("[单号: 20001, 申请人: 张伟, 部门: 研发部, 金额: 1200, 日期: 2024-03-01, 事由: 出差北京]",
				texts(list(bill, R.id.ratify_details_frament_list), R.id.ratify_details_fragment_item_text_l,
						R.id.ratify_details_fragment_item_text_r).toString());

		// The more button shows a popup of the bill's detail tables; picking the first opens the
		// grid screen, which is also recreated.
		click(bill, R.id.retify_details_more_llayout);
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ListView tables = popupList(R.id.ratify_main_pw_list);
		assertEquals("[费用明细, 发票明细]", texts(tables, R.id.ratify_detail_pop_txt).toString());
		tap(tables, 0);
		RatifyDetailAcvitity table = turned(next(bill, RatifyDetailAcvitity.class));
		waitUntil(() -> grid(table) != null && grid(table).getAdapter() != null);
		GridView grid = grid(table);
		// Cells are read in row order across six columns, so the first six texts are the headers
		// and each following six are one detail line.
		assertEquals(6, grid.getNumColumns());
		assertEquals("[行号, 项目, 数量, 单价, 金额, 摘要, 1, 机票, 1张, 1000, 1000, 机票;1张;×1000;¥1000, "
				+ "2, 住宿, 1晚, 200, 200, 住宿;1晚;×200;¥200]", texts(grid, R.id.ratify_details_fm_item_txt1).toString());

		// pooled from here, the page moves on to the next bill; rejecting that one reloads the page
		click(table, R.id.retify_details_add_pool_llayout);
		// Pooling from the table screen adds the bill number to REVIEWPOOL and loads the next
		// bill's table, recognised by a row the first bill lacks.
		assertEquals("[20001]", RatifyVar.REVIEWPOOL.keySet().toString());
		waitUntil(() -> grid(table).getAdapter() != null && texts(grid(table), R.id.ratify_details_fm_item_txt1).contains("餐费"));
		click(table, R.id.retify_details_disagree_llayout);
		DisagreeRatifyAcvitity reject = next(table, DisagreeRatifyAcvitity.class);
		click(reject, R.id.ratify_disagree_ok);
		waitUntil(() -> reject.isFinishing());
		// Rejecting the now-shown bill sets 20002 to State 2 while 20001 stays 0; after the result
		// comes back, the table reloads empty.
		assertEquals("[0, 2]", states("20001", "20002"));
		backBelow(reject, table);
		waitUntil(() -> grid(table).getAdapter() != null && grid(table).getAdapter().getCount() == 0);
	}

	@Test
	public void tickedBillsArePooledAndApprovedInOneRun() {
		RatifyListAcvitity bills = openKind(openKinds(), 0);
		ListView l = list(bills, R.id.ratify_list_context);
		tick(l, 0);
		tick(l, 1);
		// Rows 0 and 1 are ticked through their check boxes and row 2 through its check area, so
		// all three bills go to the pool and the list empties.
		l.getAdapter().getView(2, null, l).findViewById(R.id.ratify_list_item_check_llayout).performClick();
		ReviewPoolListAcvitity pool = operate(bills, R.id.ratify_list_add_pool_llayout, ReviewPoolListAcvitity.class);
		assertEquals(0, l.getAdapter().getCount());
		ListView rows = list(pool, R.id.review_pool_list_context);
		// Pool rows are found by bill number rather than by position; deleting 20002 leaves two,
		// which are compared after sorting.
		rows.getAdapter().getView(texts(rows, R.id.review_pool_list_item_BlNo).indexOf("20002"), null, rows)
				.findViewById(R.id.review_pool_list_item_delelte).performClick();
		assertEquals("[20001, 20003]", sorted(texts(rows, R.id.review_pool_list_item_BlNo)));

		click(pool, R.id.review_operate_llayout);
		assertEquals("确定同意吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.base_alert_msg)).getText());
		// OK on the confirm dialog approves every pooled bill, so 20001 and 20003 reach State 1
		// while the removed 20002 stays 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.base_ok).performClick();
		waitUntil(() -> pool.isFinishing());
		assertEquals("审批成功", toast());
		assertEquals("[1, 0, 1]", states("20001", "20002", "20003"));
		// Employee 3's TAW022 reminders are then exactly 20002 and 30001, the two bills left
		// unapproved.
		assertEquals("[20002, 30001]", approvalReminders("3"));
		backBelow(pool, bills);
		waitUntil(() -> list(bills, R.id.ratify_list_context).getAdapter().getCount() == 1);
		assertEquals("[20002]", texts(list(bills, R.id.ratify_list_context), R.id.ratify_list_item_BlNo).toString());

		// a query now passes over the approved bills
		click(bills, R.id.ratify_sort_lly);
		tap(popupList(R.id.ratify_sort_lv), 3);
		FiltrationByKindActivity query = next(bills, FiltrationByKindActivity.class);
		tick(list(query, R.id.filtration_list_context), 1);
		click(query, R.id.filtration_ok);
		// The adapter shown before returning is kept so the wait ends only once the list has been
		// replaced; the reloaded query must hold one bill.
		Object shown = list(bills, R.id.ratify_list_context).getAdapter();
		backBelow(query, bills);
		waitUntil(() -> list(bills, R.id.ratify_list_context).getAdapter() != shown);
		assertEquals(1, list(bills, R.id.ratify_list_context).getAdapter().getCount());
	}

	@Test
	public void pooledBillsAreReadPageByPageAndApprovedOneByOne() {
		RatifyListAcvitity bills = openKind(openKinds(), 0);
		ListView l = list(bills, R.id.ratify_list_context);
		tick(l, 0);
		tick(l, 1);
		ReviewPoolListAcvitity pool = operate(bills, R.id.ratify_list_add_pool_llayout, ReviewPoolListAcvitity.class);
		ListView rows = list(pool, R.id.review_pool_list_context);
		// The pool holds 20001 and 20002; the position of 20001 is looked up because pool order is
		// not assumed.
		int first = texts(rows, R.id.review_pool_list_item_BlNo).indexOf("20001");
		tap(rows, first);
		ReviewPoolDetailAcvitity detail = next(pool, ReviewPoolDetailAcvitity.class);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.review_pool_details_viewpager);
		// page() idles the main looper for a frame on each call, so polling it lets the pager lay
		// out; the pager has three pages, and viewGroup has three children.
		waitUntil(() -> pager.getAdapter() != null && page(pager, 1) != null && page(pager, 1).getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals("[1 机票 1张×1000 ¥1000, 2 住宿 1晚×200 ¥200]", texts(page(pager, 1), R.id.ratify_details_fm_item_txt1,
				R.id.ratify_details_fm_item_txt2, R.id.ratify_details_fm_item_txt3, R.id.ratify_details_fm_item_txt4).toString());
		// Page 1 lists the first detail table, and the count label beside it totals the amounts:
		// 1000 + 200 = 1200.0.
		assertEquals("1200.0", ((TextView) ((View) page(pager, 1).getParent()).findViewById(R.id.ratify_details_frament_fl_count)).getText());

		// Agreeing and confirming approves 20001 and moves to the next pooled bill, whose header
		// page starts with its number. Agreeing again approves 20002, finishes the screen and
		// empties the pool.
		click(detail, R.id.review_pool_details_agree_llayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.base_ok).performClick();
		waitUntil(() -> "[1, 0]".equals(states("20001", "20002")) && "同意并下一条".equals(toast()));
		waitUntil(() -> page(pager, 0) != null && page(pager, 0).getAdapter() != null && page(pager, 0).getAdapter().getCount() > 1);
		assertEquals("单号: 20002", texts(page(pager, 0), R.id.ratify_details_fragment_item_text_l, R.id.ratify_details_fragment_item_text_r).get(0));

		click(detail, R.id.review_pool_details_agree_llayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.base_ok).performClick();
		waitUntil(() -> detail.isFinishing());
		assertEquals("[1, 1]", states("20001", "20002"));
		assertTrue(RatifyVar.REVIEWPOOL.isEmpty());
	}

	@Test
	public void tickedBillsAreRejectedWithTheOpinionEvenAfterReadingAnother() {
		RatifyListAcvitity bills = openKind(openKinds(), 0);
		// Bill 20001 is opened and left by its return button before row 1 is ticked; the reject
		// that follows must change only 20002.
		tap(list(bills, R.id.ratify_list_context), 0);
		click(next(bills, RatifyDetailMainAcvitity.class), R.id.retify__details_return_llayout);

		tick(list(bills, R.id.ratify_list_context), 1);
		DisagreeRatifyAcvitity reject = operate(bills, R.id.ratify_list_disagree_llayout, DisagreeRatifyAcvitity.class);
		type(reject, R.id.ratify_disagree_opinion_edt, "超出预算");
		click(reject, R.id.ratify_disagree_ok);
		waitUntil(() -> reject.isFinishing());
		assertEquals("审批成功", toast());
		assertEquals("[0, 2]", states("20001", "20002"));
		// The typed opinion is stored on the bill's RatifyBill row, and the list then reloads to
		// the two bills still pending.
		assertEquals("超出预算", OaServer.find("RatifyBill", "BlNo", "20002").get("Opinion"));
		backBelow(reject, bills);
		waitUntil(() -> list(bills, R.id.ratify_list_context).getAdapter().getCount() == 2);
	}

	@Test
	public void aKindWithNoQueryFieldsListsPoolsAndApprovesItsBills() {
		// The kind row is changed on the server before the kinds load, so the list screen opens
		// for a kind without sort or query fields.
		OaServer.find("RatifyKind", "BlKindNo", "TAF040").put("MasterField", ""); // 请假单: nothing to sort or query by
		RatifyListAcvitity bills = openKind(openKinds(), 1);
		assertEquals("[30001]", texts(list(bills, R.id.ratify_list_context), R.id.ratify_list_item_BlNo).toString());
		tick(list(bills, R.id.ratify_list_context), 0);
		ReviewPoolListAcvitity pool = operate(bills, R.id.ratify_list_add_pool_llayout, ReviewPoolListAcvitity.class);
		assertEquals("[30001]", texts(list(pool, R.id.review_pool_list_context), R.id.review_pool_list_item_BlNo).toString());
		click(pool, R.id.review_operate_llayout);
		ShadowDialog.getLatestDialog().findViewById(R.id.base_ok).performClick();
		waitUntil(() -> pool.isFinishing());
		assertEquals("[1]", states("30001"));
	}

	@Test
	public void tablesThatArriveAfterTheBillWasTurnedAreNotShownOnTheOldPage() {
		RatifyListAcvitity bills = openKind(openKinds(), 0);
		tap(list(bills, R.id.ratify_list_context), 0);
		RatifyDetailMainAcvitity bill = next(bills, RatifyDetailMainAcvitity.class);
		CountDownLatch slow = new CountDownLatch(1);
		OaServer.Proc tables = OaServer.PROCS.get("GetUnExDetailList");
		// GetUnExDetailList is wrapped to block on the latch for up to five seconds, so the tables
		// arrive only after the wait dialog is up and the bill screen has been recreated.
		OaServer.PROCS.put("GetUnExDetailList", r -> { slow.await(5, TimeUnit.SECONDS); return tables.call(r); });
		try {
			click(bill, R.id.retify_details_more_llayout);
			Dialog wait = ShadowDialog.getLatestDialog();
			turned(bill); // the phone turned before the list came
			slow.countDown();
			waitUntil(() -> !wait.isShowing());
		} finally {
			OaServer.PROCS.put("GetUnExDetailList", tables);
		}
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Once the wait dialog is gone, the latest popup must be absent or hidden: tables that
		// arrive for the old instance are not shown.
		assertTrue(pw == null || !pw.isShowing());
	}

	// ------------------------------------------------------------------ helpers

	/** The operate button's popup, one of its entries, and the screen that entry opens. */
	private <T extends Activity> T operate(RatifyListAcvitity bills, int entry, Class<T> cls) {
		// The operate popup is taken as the application's latest popup window; the entry is
		// clicked in its content view, and the screen it started is opened.
		click(bills, R.id.ratify_operate_rellayout);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		return next(bills, cls);
	}

	/** The list of the pager's page i (a FragmentModule), once its view exists. */
	static ListView page(ViewPager pager, int i) {
		// Every call idles the main looper 20 ms, so repeated calls inside waitUntil advance time.
		// A page fragment whose view is not built yet gives null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: the pager lays out its pages
		View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
		return v == null ? null : (ListView) v.findViewById(R.id.ratify_details_frament_list);
	}

	static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.ratify_details_frament_table);
	}

	/**
	 * Reads each bill's State in the order given; for example, after the second bill is rejected,
	 * states("20001", "20002") gives "[0, 2]".
	 */
	static String states(String... blNos) {
		List<String> out = new ArrayList<String>();
		for (String no : blNos) out.add(OaServer.find("RatifyBill", "BlNo", no).get("State"));
		return out.toString();
	}

	/**
	 * Keeps the employee's Remind rows of kind TAW022, the kind the main screen's approval row
	 * carries, and returns their bill numbers sorted.
	 */
	static String approvalReminders(String empNo) {
		List<String> out = new ArrayList<String>();
		for (Map<String, String> m : OaServer.where("Remind", "EmpNo", empNo))
			if ("TAW022".equals(m.get("BlKindNo"))) out.add(m.get("BlNo"));
		return sorted(out);
	}

	/**
	 * Sorts a copy, so the caller's list keeps its order; toString gives the bracketed form the
	 * assertions compare.
	 */
	static String sorted(List<String> l) {
		List<String> s = new ArrayList<String>(l);
		Collections.sort(s);
		return s.toString();
	}


	/** Logs in as LI and taps the to-do list's 审批 row on the main screen. */
	private RatifyMainAcvitity openKinds() {
		final MainActivity main = login("LI", "li123");
		final ListView zone = (ListView) main.findViewById(R.id.oa_main_zone_list_view);
		// To-do rows arrive asynchronously, so the test waits for the row tagged with kind
		// TAW022_Remind and clicks it at its position.
		waitUntil(() -> rowOf(zone, "TAW022_Remind") >= 0);
		int i = rowOf(zone, "TAW022_Remind");
		zone.performItemClick(zone.getAdapter().getView(i, null, zone), i, i);
		RatifyMainAcvitity kinds = next(main, RatifyMainAcvitity.class);
		waitUntil(() -> list(kinds, R.id.ratify_bills_list).getAdapter() != null);
		return kinds;
	}

	private static int rowOf(ListView zone, String kind) {
		// Each row's view is built to read its NotificationBean tag; -1 means there is no adapter
		// yet or no such row.
		for (int i = 0; zone.getAdapter() != null && i < zone.getAdapter().getCount(); i++)
			if (kind.equals(((NotificationBean) zone.getAdapter().getView(i, null, zone).getTag()).getBlKindNo())) return i;
		return -1;
	}

	private RatifyListAcvitity openKind(RatifyMainAcvitity kinds, int i) {
		ListView l = list(kinds, R.id.ratify_bills_list);
		// Clicks kind row i and waits until the bills list has an adapter.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		RatifyListAcvitity bills = next(kinds, RatifyListAcvitity.class);
		waitUntil(() -> list(bills, R.id.ratify_list_context).getAdapter() != null);
		return bills;
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}


	/** Each row's texts of the given views, joined by spaces. */
	static List<String> texts(AdapterView<?> l, int... ids) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			StringBuilder sb = new StringBuilder();
			// The texts of the given views are joined by single spaces with none leading; with one
			// id, each entry is just that view's text.
			for (int id : ids) sb.append(sb.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
			out.add(sb.toString());
		}
		return out;
	}

	static ListView popupList(int id) {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails unless the latest popup is showing before the list is looked up inside it.
		assertTrue(pw.isShowing());
		return (ListView) pw.getContentView().findViewById(id);
	}

	/** Clicks the row's check box (the adapters give it the row's position as its id). */
	static void tick(ListView l, int i) {
		ViewGroup row = (ViewGroup) l.getAdapter().getView(i, null, l);
		// Only check boxes that are direct children of the row view are clicked.
		for (int c = 0; c < row.getChildCount(); c++)
			if (row.getChildAt(c) instanceof CheckBox) row.getChildAt(c).performClick();
	}

	static void tap(ListView l, int i) {
		// performItemClick is passed the position as the row id too.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
	}

	/**
	 * Maps each opened screen to its controller; a recreated instance is added under its own key,
	 * and old entries stay.
	 */
	private final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();

	/** Opens the screen that the activity started, keeping its controller for backBelow(). */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = nextStarted(from);
		// Fails if the started intent names another class; setup takes the new screen through to
		// resumed.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		screens.put(c.get(), c);
		return c.get();
	}

	/** The screen as Android recreates it after a rotation, its controller kept for backBelow(). */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T turned(T screen) {
		// The recreated instance is added to the map too, so later turned or backBelow calls can
		// find it.
		ActivityController<?> c = screens.get(screen).recreate();
		screens.put(c.get(), c);
		return (T) c.get();
	}

	/** The finished screen's result goes back to the one below it, which comes to the front again. */
	private void backBelow(Activity finished, Activity below) {
		assertTrue(finished.isFinishing());
		ActivityController<?> c = screens.get(below);
		// The screen below is paused and stopped, then restarted and started, and receives the
		// result before it resumes, the order in which Android delivers onActivityResult ahead of
		// onResume.
		c.pause().stop().restart().start();
		shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		c.resume();
	}
}
