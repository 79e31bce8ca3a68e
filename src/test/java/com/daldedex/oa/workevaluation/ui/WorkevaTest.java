/*
 * Checks the plan-and-summary screens against TAM022 rows inserted with entry. It covers the own
 * year list reached from WorkevaMainActivity, the month result list, the day calendar, the log,
 * writing and editing entries, paging through details, and the department, others and organisation
 * lists. TODAY and its year, month and day are computed once, so the expected titles follow the
 * date the tests run on. Helpers read the screens back as strings (marks, titles, mine, page), so
 * each assertion compares one string. realSpinner sets the spinner behaviour before each test and
 * restore clears it afterwards.
 */
package com.daldedex.oa.workevaluation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.daldedex.oa.base.util.DateTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.WheelView;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.organization.ui.OrgListActivity;
import com.daldedex.oa.organization.ui.OrgMainActivity;
import com.daldedex.oa.other.ui.OtherManMainActivity;
import com.daldedex.oa.schedule.ScheduleCase;
import com.daldedex.oa.section.ui.SectionMainActivity;
import com.valbenor.oa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oa.OaServer;

/**
 * Work evaluation (plans and summaries): nothing in the code starts WorkevaMainActivity, so the tests open it
 * by its intent; the plans of a department, of others and of an organisation open as 企业解析, 他人 and the
 * organisation screen open them.
 */
public class WorkevaTest extends ScheduleCase {

	/**
	 * Every expected date string derives from TODAY. For year 2024, month 5 and day 6, MONTH is
	 * 2024年05月 and DAY is 2024年05月06日, zero-padded, while the DocName strings built below use
	 * unpadded numbers such as 2024年5月6日.
	 */
	static final String TODAY = StringUtils.getToday();
	static final int Y = DateTools.getYear(TODAY), M = DateTools.getMonth(TODAY), D = DateTools.getDay(TODAY);
	static final String MONTH = String.format("%d年%02d月", Y, M), DAY = String.format("%d年%02d月%02d日", Y, M, D);

	/** An entry of the employee, as NewTAM022 stores it. */
	public static void entry(String no, String emp, String kind, String course, String dt, String name, String text) {
		// SendTo and ReceivedBy start empty, so a seeded entry counts as neither sent nor received
		// until a test changes it.
		OaServer.insert("TAM022", "DocNo", no, "EmpNo", emp, "KindNo", kind, "CourseType", course, "DocDt", dt, "DocName", name,
				"DocText", text, "SendTo", "", "ReceivedBy", "");
	}

	/** 李娜's entries of this month: a month plan, a day plan and a day summary of today. */
	private static void myMonth() {
		// KindNo A rows are the plans and B rows the summaries; CourseType 2 goes with the month
		// entry and 0 with the day entries. The month entry's DocDt comes from
		// DateTools.getDateSEByMonth.
		entry("11", "3", "A", "2", DateTools.getDateSEByMonth(Y, M), Y + "年" + M + "月计划", "完成年终总结报告");
		entry("12", "3", "A", "0", Y + "-" + M + "-" + D, Y + "年" + M + "月" + D + "日计划", "整理客户资料");
		entry("13", "3", "B", "0", Y + "-" + M + "-" + D, Y + "年" + M + "月" + D + "日总结", "回访三家客户");
	}

	/** Logs in as 李娜 and opens the own year list from the work-evaluation menu. */
	private static WorkevaSelfMainListActivity yearList() {
		desktop("LI", "li123");
		WorkevaMainActivity menu = open(WorkevaMainActivity.class, null);
		click(menu, R.id.we_self_rel);
		return follow(menu, WorkevaSelfMainListActivity.class);
	}

	private static <T extends Activity> T build(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/** The rows of the year list that carry a mark: "name:计划总结". */
	private static List<String> marks(ListView l) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getCount(); i++) {
			View r = row(l, i);
			// A row's mark adds 计划 when plan_mark is visible and 总结 when summery_mark is. Rows
			// with neither are skipped, so an empty result means nothing is marked.
			String m = (r.findViewById(R.id.plan_mark).getVisibility() == View.VISIBLE ? "计划" : "")
					+ (r.findViewById(R.id.summery_mark).getVisibility() == View.VISIBLE ? "总结" : "");
			if (!m.isEmpty()) out.add(text(r, R.id.blog_object) + ":" + m);
		}
		return out;
	}

	private static int rowNamed(ListView l, String name) {
		for (int i = 0; i < l.getCount(); i++) if (name.equals(text(row(l, i), R.id.blog_object))) return i;
		// Fails the test outright instead of returning -1, so a missing row shows up at this
		// point.
		throw new AssertionError("no row " + name);
	}

	private static List<String> titles(ListView l) {
		List<String> out = new ArrayList<String>();
		// Starts past the header views so only entry rows are read, while the adapter count
		// includes those headers.
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount(); i++) out.add(text(row(l, i), R.id.workeva_title));
		return out;
	}

	/** 李娜's entries in the stand-in: "kind|course|DocDt|DocName|DocText". */
	private static List<String> mine() {
		List<String> out = new ArrayList<String>();
		// Lists employee 3's records in the order where returns them, which the final assertion of
		// the writing test relies on.
		for (Map<String, String> e : OaServer.where("TAM022", "EmpNo", "3"))
			out.add(e.get("KindNo") + "|" + e.get("CourseType") + "|" + e.get("DocDt") + "|" + e.get("DocName") + "|" + e.get("DocText"));
		return out;
	}

	/** The own entries of this month (W2), from the year list's month row. */
	private static WorkevaSelfResultActivity thisMonth(WorkevaSelfMainListActivity year) {
		final ListView rows = (ListView) year.findViewById(R.id.wo_self_main_ls);
		// The year list fills its marks after it is shown, so the test waits before looking for
		// the month row.
		waitUntil(() -> !marks(rows).isEmpty());
		clickRow(rows, rowNamed(rows, M + "月"));
		WorkevaSelfResultActivity month = follow(year, WorkevaSelfResultActivity.class);
		final ListView list = (ListView) month.findViewById(R.id.we_result_lv);
		waitUntil(() -> list.getCount() > 0);
		return month;
	}

	@Before
	public void realSpinner() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the spinner tells its selection after its layout, as on a device
	}

	@After
	public void restore() {
		// Clearing the property after each test keeps it from carrying over into other test
		// classes.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void ownYearMonthAndDayCalendarShowTheEntries() {
		myMonth();
		// A year plan for employee 3 and a month plan for employee 2 are added, and the year list
		// must mark only employee 3's rows.
		entry("14", "3", "A", "4", Y + "-01-01", Y + "年计划", "全年目标");
		entry("15", "2", "A", "2", DateTools.getDateSEByMonth(Y, M), Y + "年" + M + "月计划", "张伟的月计划");
		WorkevaSelfMainListActivity year = yearList();
		ListView rows = (ListView) year.findViewById(R.id.wo_self_main_ls);
		waitUntil(() -> !marks(rows).isEmpty());
		// For year 2024 and month 5 this is [2024年:计划, 5月:计划总结]; the month row carries both marks
		// because of the day plan and the day summary.
		assertEquals("[" + Y + "年:计划, " + M + "月:计划总结]", marks(rows).toString());

		WorkevaSelfResultActivity month = thisMonth(year);
		assertEquals("计划总结\\本人(" + Y + "年" + M + "月)", text(month, R.id.we_data_text));
		// The expected order is month plan, day summary, day plan, and the day titles carry
		// leading spaces.
		assertEquals("[" + MONTH + "计划,       " + DAY + "总结,       " + DAY + "计划]",
				titles((ListView) month.findViewById(R.id.we_result_lv)).toString());

		click(month, R.id.we_see_day_week);
		popup().findViewById(R.id.workeva_day).performClick();
		WorkevaSelfMainActivity days = follow(month, WorkevaSelfMainActivity.class);
		GridView grid = (GridView) days.findViewById(2);
		// 42 cells are six rows of seven days.
		waitUntil(() -> grid.getCount() == 42);
		for (int i = 0; i < grid.getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			// Each cell carries its Date under the data_str tag; only today's cell must show the
			// plan mark, and that cell is the one clicked.
			if (TODAY.equals(StringUtils.getFormatDateTime((Date) cell.getTag(R.id.data_str), "yyyy-MM-dd"))) {
				assertEquals(View.VISIBLE, cell.findViewById(R.id.sc_plan_cont).getVisibility());
				grid.performItemClick(cell, i, i);
			}
		}
		assertEquals("[" + DAY + "计划, " + DAY + "总结]",
				titles((ListView) days.findViewById(R.id.wo_self_main_ls)).toString().replace("      ", ""));
	}

	@Test
	public void theLogListsTheOwnDayEntries() {
		myMonth();
		desktop("LI", "li123");
		LogMainActivity log = open(LogMainActivity.class, null);
		final ListView list = (ListView) log.findViewById(R.id.we_result_lv);
		// The log is expected to list only the two day entries, not the month plan.
		waitUntil(() -> list.getCount() == 2);
		assertEquals(View.GONE, log.findViewById(R.id.we_result_empty).getVisibility());
		// Only the first title carries the zero-padded MM.DD prefix, for example 05.06.
		assertEquals("[" + String.format("%02d.%02d", M, D) + " " + Y + "年" + M + "月" + D + "日计划,  " + Y + "年" + M + "月" + D + "日总结]",
				titles(list).toString());
		clickRow(list, 1);
		assertEquals(WorkevaDetailActivity.class.getName(), nextStarted(log).getComponent().getClassName());
	}

	@Test
	public void tappingTheDayCalendarHeaderOpensNothing() {
		myMonth();
		WorkevaSelfResultActivity month = thisMonth(yearList());
		click(month, R.id.we_see_day_week);
		popup().findViewById(R.id.workeva_day).performClick();
		WorkevaSelfMainActivity days = follow(month, WorkevaSelfMainActivity.class);
		clickRow((ListView) days.findViewById(R.id.wo_self_main_ls), 0);
		// Row 0 of the day screen is its calendar header, and tapping it must start no activity.
		assertNull(shadowOf(days).getNextStartedActivity());
	}

	@Test
	public void aPlanAndASummaryAreWrittenAndTheYearListMarksThem() {
		WorkevaSelfMainListActivity year = yearList();
		ListView rows = (ListView) year.findViewById(R.id.wo_self_main_ls);
		assertEquals("[]", marks(rows).toString());

		// a month plan of this month
		click(year, R.id.we_rl_add_rel);
		popup().findViewById(R.id.we_add_sel_plan).performClick();
		Intent started = nextStarted(year);
		WorkevaOperationActivity write = build(WorkevaOperationActivity.class, started);
		assertEquals("制定计划", text(write, R.id.we_add_title));
		((Spinner) write.findViewById(R.id.we_type_sp)).setSelection(4);
		final WorkevaOperationActivity w0 = write;
		waitUntil(() -> text(w0, R.id.we_date_edt).equals(Y + "年" + M + "月" + D + "日"));
		click(write, R.id.we_date_edt);
		// With a day field, the popup's day wheel must offer 31 days for the first month and 30
		// for the fourth.
		assertEquals("31|30", days(popup()));
		popup().findViewById(R.id.we_cd_cencal).performClick();
		((Spinner) write.findViewById(R.id.we_type_sp)).setSelection(2);
		final WorkevaOperationActivity w1 = write;
		waitUntil(() -> text(w1, R.id.we_date_edt).equals(Y + "年" + M + "月"));
		click(write, R.id.we_add_ok_btn);
		// Saving with no content is refused with a toast before the real save.
		waitToast("请输入内容");
		type(write, R.id.we_context_edt, "完成年终总结报告");
		click(write, R.id.we_add_ok_btn);
		waitToast("新增成功");
		back(year, started, write);
		waitUntil(() -> marks(rows).size() == 1);
		assertEquals("[" + M + "月:计划]", marks(rows).toString());

		// a year summary of next year, its year picked on the wheel
		click(year, R.id.we_rl_add_rel);
		popup().findViewById(R.id.we_add_sel_summary).performClick();
		started = nextStarted(year);
		write = build(WorkevaOperationActivity.class, started);
		assertEquals(Y + "年", text(write, R.id.we_date_edt));
		click(write, R.id.we_date_edt);
		((WheelView) popup().findViewById(R.id.yeah)).setCurrentItem(Y + 1 - 2014);
		popup().findViewById(R.id.we_cd_sure).performClick();
		assertEquals((Y + 1) + "年", text(write, R.id.we_date_edt));
		type(write, R.id.we_context_edt, "明年目标回顾");
		click(write, R.id.we_add_ok_btn);
		waitToast("新增成功");
		back(year, started, write);
		// Moving the list to next year must show only the new year summary's mark.
		click(year, R.id.next_year);
		waitUntil(() -> marks(rows).toString().equals("[" + (Y + 1) + "年:总结]"));
		// Both rows are stored: the month plan as A|2 with its month date, and the year summary as
		// B|4 dated the first of January of next year.
		assertEquals("[A|2|" + DateTools.getDateSEByMonth(Y, M) + "|" + Y + "年" + M + "月计划|完成年终总结报告, B|4|" + (Y + 1)
				+ "-01-01|" + (Y + 1) + "年总结|明年目标回顾]", mine().toString());
	}

	/** The days the date popup's day wheel offers in 1月 and in 4月: "31|30". */
	private static String days(View popup) {
		WheelView month = (WheelView) popup.findViewById(R.id.month), day = (WheelView) popup.findViewById(R.id.day);
		month.setCurrentItem(0);
		// Reads the day wheel's item count after selecting month item 0 and then month item 3,
		// which gives the "31|30" form the callers compare against.
		int january = day.getAdapter().getItemsCount();
		month.setCurrentItem(3);
		return january + "|" + day.getAdapter().getItemsCount();
	}

	@Test
	public void aWeekSummaryIsEditedOnThisYearsWheels() {
		// A week summary is KindNo B with CourseType 1, dated today.
		entry("16", "3", "B", "1", TODAY, "本周总结", "完成接口联调");
		WorkevaSelfResultActivity month = thisMonth(yearList());
		ListView list = (ListView) month.findViewById(R.id.we_result_lv);
		// The first row after the headers is this single entry.
		clickRow(list, list.getHeaderViewsCount());
		WorkevaDetailActivity detail = follow(month, WorkevaDetailActivity.class);
		click(detail, R.id.we_detail_modify_rel);
		WorkevaEditActivity edit = follow(detail, WorkevaEditActivity.class);
		click(edit, R.id.we_date_edt);
		assertEquals("31|30", days(popup()));
		((WheelView) popup().findViewById(R.id.month)).setCurrentItem(M - 1);
		((WheelView) popup().findViewById(R.id.day)).setCurrentItem(D - 1);
		popup().findViewById(R.id.we_cd_sure).performClick();
		// After a day is picked, the field shows 周 followed by DateTools.getWeekAboutDay for that
		// day, not the date itself.
		assertEquals("周" + DateTools.getWeekAboutDay(TODAY), text(edit, R.id.we_date_edt));
	}

	/** A swipe to the page: the pager settles as the device draws its frames. */
	private static void swipe(ViewPager pager, int page) {
		pager.setCurrentItem(page);
		// Twenty-five idle steps of 20 ms give the pager 500 ms of frames, and each computeScroll
		// call moves its scroller on.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			pager.computeScroll();
		}
		settle();
	}

	/** Title and text of the detail page shown (0), or of the one before (-1) or after (1) it: "title text". */
	private static String page(ViewPager pager, int side) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			// The child on the wanted side is the one whose left edge equals scrollX plus side
			// times the width. For width 480 and scrollX 960, side -1 is the child at 480, and an
			// empty string comes back when no page lies there.
			if (v.getLeft() == pager.getScrollX() + side * pager.getWidth())
				return (text(v, R.id.we_detail_title) + " " + text(v, R.id.we_detail_txt)).trim();
		}
		return "";
	}

	/** Opens the period filter and picks the period (we_year, we_season, ...). */
	private static void period(WorkevaResultActivity list, int id) {
		click(list, R.id.we_rl_setting_rel);
		popup().findViewById(id).performClick();
	}

	/** Opens the slide menu and picks the department, man or organisation by name. */
	private static void pick(WorkevaResultActivity list, String name) {
		click(list, R.id.we_rl_search_rel);
		ListView menu = (ListView) list.findViewById(R.id.all_users_list);
		// Every row whose label equals the name is clicked, and the wait then requires the header
		// to start with that name.
		for (int i = 0; i < menu.getCount(); i++)
			if (name.equals(text(row(menu, i), R.id.label_name))) clickRow(menu, i);
		waitUntil(() -> text(list, R.id.we_data_text).startsWith(name));
	}

	private static WorkevaResultActivity plans(Activity from, final String title) {
		final WorkevaResultActivity list = follow(from, WorkevaResultActivity.class);
		// The header text changes only after the list has loaded its default yearly view, so
		// waiting on it also waits for the data.
		waitUntil(() -> text(list, R.id.we_data_text).equals(title));
		return list;
	}

	@Test
	public void plansOfADepartmentOfOthersAndOfAnOrganisation() {
		MainActivity main = desktop("LI", "li123");
		UIHelper.showSectionMain(main);
		SectionMainActivity section = follow(main, SectionMainActivity.class);
		click(section, R.id.sec_plan);
		WorkevaResultActivity dept = plans(section, "总经理办公室计划总结(年度)");
		ListView list = (ListView) dept.findViewById(R.id.we_result_lv);
		// The empty view is visible because the default department has no entries.
		assertEquals(View.VISIBLE, dept.findViewById(R.id.we_result_empty).getVisibility());
		pick(dept, "市场部");
		assertEquals("[2024年计划, 2024年总结]", titles(list).toString());
		period(dept, R.id.we_season);
		// Switching to the season period narrows the same department to a single quarter plan.
		assertEquals("[2024年第2季度计划]", titles(list).toString());

		UIHelper.showOthersMain(main);
		OtherManMainActivity others = follow(main, OtherManMainActivity.class);
		click(others, R.id.other_plan);
		WorkevaResultActivity men = plans(others, "未接收计划总结(年度)");
		list = (ListView) men.findViewById(R.id.we_result_lv);
		assertEquals("[2024年总结]", titles(list).toString());
		pick(men, "张伟");
		assertEquals("[2024年计划]", titles(list).toString());
		period(men, R.id.we_month);
		assertEquals("张伟计划总结(月)|[2024年3月总结]", text(men, R.id.we_data_text) + "|" + titles(list));

		UIHelper.showOrgMain(main);
		OrgListActivity orgs = follow(main, OrgListActivity.class);
		ListView ol = (ListView) orgs.findViewById(R.id.org_list_list_view);
		waitUntil(() -> ol.getCount() == 1);
		clickRow(ol, 0);
		OrgMainActivity org = follow(orgs, OrgMainActivity.class);
		click(org, R.id.org_plan);
		WorkevaResultActivity orgPlans = plans(org, "质量管理小组计划总结(年度)");
		assertEquals("[2024年计划]", titles((ListView) orgPlans.findViewById(R.id.we_result_lv)).toString());
		// Viewing the organisation list leaves DocNo 5 unreceived; only the explicit receive in
		// the last test fills ReceivedBy.
		assertEquals("", OaServer.find("TAM022", "DocNo", "5").get("ReceivedBy"));
	}

	@Test
	public void anEntryIsReadPagedEditedDeletedAndOneSentToMeReceived() {
		myMonth();
		WorkevaSelfResultActivity month = thisMonth(yearList());
		ListView list = (ListView) month.findViewById(R.id.we_result_lv);
		// Row 1 is the day summary, so the pager shows the month plan before it and the day plan
		// after it, in list order.
		clickRow(list, 1);
		Intent started = nextStarted(month);
		WorkevaDetailActivity detail = build(WorkevaDetailActivity.class, started);
		ViewPager pages = (ViewPager) detail.findViewById(R.id.workeva_detail_vp);
		assertEquals(MONTH + "计划 完成年终总结报告|" + DAY + "总结 回访三家客户|" + DAY + "计划 整理客户资料",
				page(pages, -1) + "|" + page(pages, 0) + "|" + page(pages, 1));
		swipe(pages, 2);
		// Page 2 is the last page, so after the swipe nothing lies to its right and page(1) is
		// empty.
		assertEquals(DAY + "总结 回访三家客户|" + DAY + "计划 整理客户资料|", page(pages, -1) + "|" + page(pages, 0) + "|" + page(pages, 1));

		click(detail, R.id.we_detail_modify_rel);
		Intent toEdit = nextStarted(detail);
		WorkevaEditActivity edit = build(WorkevaEditActivity.class, toEdit);
		assertEquals("修改计划|" + Y + "年" + M + "月" + D + "日", text(edit, R.id.we_add_title) + "|" + text(edit, R.id.we_date_edt));
		type(edit, R.id.we_context_edt, "整理客户资料并归档");
		click(edit, R.id.we_add_ok_btn);
		waitToast("保存成功");
		back(detail, toEdit, edit);
		waitUntil(() -> page(pages, 0).equals(Y + "年" + M + "月" + D + "日计划 整理客户资料并归档"));
		// The edited page is the day plan, stored as DocNo 12.
		assertEquals("整理客户资料并归档", OaServer.find("TAM022", "DocNo", "12").get("DocText"));

		click(detail, R.id.we_detail_delete_rel);
		waitToast("删除成功");
		back(month, started, detail);
		waitUntil(() -> list.getCount() == 2);
		assertEquals("[" + MONTH + "计划,       " + DAY + "总结]", titles(list).toString());
		// Deleting removes the record, so find returns null and the month list drops to two rows.
		assertEquals(null, OaServer.find("TAM022", "DocNo", "12"));

		// 王芳's year summary sent to 李娜, from 他人计划's 未接收
		UIHelper.showOthersMain(month);
		OtherManMainActivity others = follow(month, OtherManMainActivity.class);
		click(others, R.id.other_plan);
		WorkevaResultActivity men = plans(others, "未接收计划总结(年度)");
		ListView toReceive = (ListView) men.findViewById(R.id.we_result_lv);
		clickRow(toReceive, 0);
		Intent toSent = nextStarted(men);
		WorkevaDetailActivity sent = build(WorkevaDetailActivity.class, toSent);
		// For an entry sent by someone else the modify button stays hidden and only receiving is
		// offered.
		assertEquals(View.GONE, sent.findViewById(R.id.we_detail_modify_rel).getVisibility());
		click(sent, R.id.we_detail_recept_rel);
		waitToast("接收成功");
		assertEquals(View.GONE, sent.findViewById(R.id.we_detail_recept_rel).getVisibility());
		// Receiving appends the reader's number and a comma to ReceivedBy, giving "3,".
		assertEquals("3,", OaServer.find("TAM022", "DocNo", "5").get("ReceivedBy"));
		click(sent, R.id.we_detail_return_rel);
		back(men, toSent, sent);
		// Back on the unreceived list, the received entry must no longer be listed.
		waitUntil(() -> titles(toReceive).isEmpty());
	}
}
