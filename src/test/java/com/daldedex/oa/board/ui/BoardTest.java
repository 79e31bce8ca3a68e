/*
 * Tests team boards (LookBoard rows), their work items (Proceeding rows) and staff boards against
 * data seeded into OaServer, driving each screen through the UI. board() seeds one team board,
 * boards() opens the board list and waits for an exact row count, and work() opens its first row
 * and waits for the item count. Forms run as child activities and hand their result back through
 * back(). Each test then checks both the rows on screen and the stored fields. The expected row
 * counts depend on the login: LI sees 1 row without a seeded board and 2 with it, while WANG sees
 * 3.
 */
package com.daldedex.oa.board.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SelectActivity;
import com.daldedex.oa.base.widget.WheelView;
import com.daldedex.oa.board.BoardCase;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.meeting.ui.SelectPatisipateActivity;
import com.daldedex.oa.schedule.ui.ScheduleMonthActivity;
import com.daldedex.oa.schedule.ui.ScheduleViewActivityEx;
import com.valbenor.oa.R;

import org.junit.Test;

import java.util.Map;

import oa.OaServer;

/** Team boards, their work items, staff boards by day, and picking a staff board to publish to. */
public class BoardTest extends BoardCase {

	/** A team board of 李娜's with 王芳 taking part. */
	private static void board(String title) {
		// Board 5 is registered by employee 3 (LI) with employee 4 as the only participant. The
		// edit test checks that ParticManType "4" and ParticManList "4" survive a save that
		// changes only the title.
		OaServer.insert("LookBoard", "LookBoardNo", "5", "LookBoardTitle", title, "LookBoardText", "全年目标", "ParticManType", "4",
				"ParticManList", "4", "ManageManList", "", "RegManNo", "3", "RegTime", "2024-03-01 09:00:00");
	}

	/** The board list as the 看板 reminder opens it, once its rows have loaded. */
	private static BoardActivity boards(MainActivity main, final int rows) {
		// The list is opened the way the reminder opens it, not from an icon. follow() picks up
		// the BoardActivity this starts.
		UIHelper.showBoard(main);
		BoardActivity boards = follow(main, BoardActivity.class);
		final ListView list = (ListView) boards.findViewById(R.id.board_main_body_list);
		// The count is exact, so it counts the staff board row as well as any team boards.
		waitUntil(() -> list.getCount() == rows);
		return boards;
	}

	/** Taps the board list's first row: a team board's work screen once its items have loaded. */
	private static BoardWorkActivity work(BoardActivity boards, final int items) {
		// Row 0 is assumed to be a team board. The create test shows new team boards listed above
		// the staff board row.
		clickRow((ListView) boards.findViewById(R.id.board_main_body_list), 0);
		final BoardWorkActivity work = follow(boards, BoardWorkActivity.class);
		// Groups start collapsed, so getCount() here is the number of work items.
		waitUntil(() -> ((ExpandableListView) work.findViewById(R.id.board_main_body_list)).getCount() == items);
		return work;
	}

	@Test
	public void aBoardIsCreatedWithManagerAndParticipantsAndListed() {
		// Without a seeded board, LI's only row is the staff board ("员工工作看板").
		BoardActivity boards = boards(desktop("LI", "li123"), 1);
		click(boards, R.id.board_main_add_llayout);
		Intent add = nextStarted(boards);
		BoardAddActivity form = child(boards, add, BoardAddActivity.class);
		// The empty form is saved first to check that a missing title is refused before any field
		// is filled.
		click(form, R.id.board_add_save);
		waitToast("请填写标题！");
		type(form, R.id.board_add_title_edt, "新品发布");
		type(form, R.id.board_add_context, "三月上线");
		click(form, R.id.board_add_chargeman_edt);
		pick(form, SelectActivity.class, "王芳");
		((Spinner) form.findViewById(R.id.spinner_boardadd_convener)).setSelection(4);
		// The participant picker opens after the convener spinner is set to position 4. The form
		// then shows the picked participant in board_add_orderman_edt.
		pick(form, SelectPatisipateActivity.class, "张伟");
		assertEquals("张伟", text(form, R.id.board_add_orderman_edt));
		click(form, R.id.board_add_save);
		waitToast("保存成功");
		// Returning the form's result makes the list reload, which the wait for 2 rows below
		// relies on.
		back(boards, add, form);

		final ListView list = (ListView) boards.findViewById(R.id.board_main_body_list);
		waitUntil(() -> list.getCount() == 2);
		assertEquals("新品发布|王芳", text(row(list, 0), R.id.title) + "|" + text(row(list, 0), R.id.man));
		assertEquals("员工工作看板", text(row(list, 1), R.id.title));
		Map<String, String> b = OaServer.find("LookBoard", "LookBoardTitle", "新品发布");
		// The picked manager is stored as ManageManList "4" and the picked participant as
		// ParticManList "2". RegManNo "3" is the logged-in creator.
		assertEquals("三月上线|4|2|4|3", b.get("LookBoardText") + "|" + b.get("ParticManType") + "|" + b.get("ParticManList") + "|"
				+ b.get("ManageManList") + "|" + b.get("RegManNo"));
	}

	@Test
	public void aBoardIsEditedFromItsWorkScreenAndDeleted() {
		board("年度计划");
		BoardActivity boards = boards(desktop("LI", "li123"), 2);
		BoardWorkActivity work = work(boards, 0);
		assertEquals("看板：年度计划", text(work, R.id.board_main_title));
		click(work, R.id.board_main_operate_llayout);
		popup().findViewById(R.id.board_operate).performClick();
		Intent e = nextStarted(work);
		final BoardAddActivity form = child(work, e, BoardAddActivity.class);
		// The edit form fills its fields only after it opens, so the test waits for the old title
		// before reading or typing.
		waitUntil(() -> "年度计划".equals(text(form, R.id.board_add_title_edt)));
		assertEquals("修改看板|全年目标|王芳", text(form, R.id.board_add_head_txt) + "|" + text(form, R.id.board_add_context) + "|"
				+ text(form, R.id.board_add_orderman_edt));
		type(form, R.id.board_add_title_edt, "年度计划（修订）");
		click(form, R.id.board_add_save);
		waitToast("保存成功");
		back(work, e, form);
		// Only the title changed. The participant type and list still hold the seeded "4" and "4".
		assertEquals("年度计划（修订）|4|4", OaServer.find("LookBoard", "LookBoardNo", "5").get("LookBoardTitle") + "|"
				+ OaServer.find("LookBoard", "LookBoardNo", "5").get("ParticManType") + "|" + OaServer.find("LookBoard", "LookBoardNo", "5").get("ParticManList"));

		click(work, R.id.board_main_operate_llayout);
		popup().findViewById(R.id.board_operate).performClick();
		Intent d = nextStarted(work);
		BoardAddActivity again = child(work, d, BoardAddActivity.class);
		click(again, R.id.board_add_delete);
		back(work, d, again);
		// Deleting the board also closes its work screen, since the screen has no board left to
		// show.
		assertTrue(work.isFinishing());
		assertTrue(OaServer.rows("LookBoard").isEmpty());
	}

	@Test
	public void aParticipantSeesTheBoardButCannotChangeIt() {
		board("年度计划");
		BoardActivity boards = boards(desktop("WANG", "wang123"), 3);
		BoardWorkActivity work = work(boards, 0);
		// A participant gets the work screen, but the operate button that leads to editing and
		// deleting is hidden.
		assertEquals(View.GONE, work.findViewById(R.id.board_main_operate_llayout).getVisibility());
	}

	@Test
	public void aWorkItemIsAddedWithItsExplanationShownUnderIt() {
		board("年度计划");
		BoardWorkActivity work = work(boards(desktop("LI", "li123"), 2), 0);
		click(work, R.id.board_main_add_llayout);
		Intent add = nextStarted(work);
		BoardAddWorkItemActivity form = child(work, add, BoardAddWorkItemActivity.class);
		// The charge field is prefilled with the logged-in user. The test waits for that before
		// typing, or the prefill could overwrite nothing yet set.
		waitUntil(() -> "李娜".equals(text(form, R.id.board_add_chargeman_edt)));
		type(form, R.id.board_add_title_edt, "准备样品");
		type(form, R.id.board_add_context, "寄给客户");
		click(form, R.id.board_add_orderman_edt);
		pick(form, SelectActivity.class, "王芳");
		click(form, R.id.board_add_save);
		waitToast("保存成功");
		back(work, add, form);

		final ExpandableListView items = (ExpandableListView) work.findViewById(R.id.board_main_body_list);
		waitUntil(() -> items.getCount() == 1);
		// The group view is built straight from the adapter, so it works whether or not the list
		// has laid out its rows.
		View group = items.getExpandableListAdapter().getGroupView(0, false, null, items);
		assertEquals("准备样品|李娜", text(group, R.id.title) + "|" + text(group, R.id.man));
		// Tapping a group expands it. Its one child row holds the explanation typed into
		// board_add_context.
		items.performItemClick(group, 0, 0);
		assertTrue(items.isGroupExpanded(0));
		assertEquals("寄给客户", text(items.getExpandableListAdapter().getChildView(0, 0, true, null, items), R.id.info));
		Map<String, String> i = OaServer.find("Proceeding", "ProceedingText", "准备样品");
		// The item belongs to board 5, the charge man is "3" (the logged-in user), the helper
		// picked is "4", and CourseType is "1".
		assertEquals("5|3|4|1", i.get("LookBoardNo") + "|" + i.get("ChargeManNo") + "|" + i.get("CoopManList") + "|" + i.get("CourseType"));
	}

	@Test
	public void aWorkItemIsEditedAndDeletedFromItsTitle() {
		board("年度计划");
		// The seeded item has an empty explanation and charge man "3". The edit below sets both
		// fields.
		OaServer.insert("Proceeding", "ProceedingNo", "1", "LookBoardNo", "5", "ProceedingText", "准备样品", "ProceedingExp", "",
				"ChargeManNo", "3", "CoopManList", "", "CourseType", "", "RegTime", "2024-03-02 09:00:00");
		BoardWorkActivity work = work(boards(desktop("LI", "li123"), 2), 1);
		final ExpandableListView items = (ExpandableListView) work.findViewById(R.id.board_main_body_list);
		// Editing starts from the title inside the group view, not from clicking the row, which
		// only expands or collapses it.
		items.getExpandableListAdapter().getGroupView(0, false, null, items).findViewById(R.id.title).performClick();
		Intent e = nextStarted(work);
		BoardAddWorkItemActivity form = child(work, e, BoardAddWorkItemActivity.class);
		assertEquals("修改事项|准备样品", text(form, R.id.board_add_head_txt) + "|" + text(form, R.id.board_add_title_edt));
		type(form, R.id.board_add_context, "周五前寄出");
		click(form, R.id.board_add_chargeman_edt);
		pick(form, SelectActivity.class, "王芳");
		click(form, R.id.board_add_save);
		waitToast("保存成功");
		back(work, e, form);
		// The list reloads after the edit. The group is rebuilt until it shows the new charge man.
		waitUntil(() -> "王芳".equals(text(items.getExpandableListAdapter().getGroupView(0, false, null, items), R.id.man)));
		assertEquals("周五前寄出|4", OaServer.find("Proceeding", "ProceedingNo", "1").get("ProceedingExp") + "|"
				+ OaServer.find("Proceeding", "ProceedingNo", "1").get("ChargeManNo"));

		items.getExpandableListAdapter().getGroupView(0, false, null, items).findViewById(R.id.title).performClick();
		Intent d = nextStarted(work);
		BoardAddWorkItemActivity again = child(work, d, BoardAddWorkItemActivity.class);
		click(again, R.id.board_add_delete);
		back(work, d, again);
		// Deleting from the edit form empties the list. The form is handed back with back()
		// exactly as for a save.
		waitUntil(() -> items.getCount() == 0);
		assertTrue(OaServer.rows("Proceeding").isEmpty());
	}

	@Test
	public void aStaffBoardShowsTheDaysPublishedPlans() {
		// Today's date string is used for both the seeded plan's Course and the day screen's
		// header.
		String today = StringUtils.getToday();
		OaServer.insert("WorkPlan", "No", "7", "EmpNo", "2", "CourseType", "0", "Course", today, "CalendarStartTime", "", "CalendarEndTime", "",
				"PlanText", "客户回访", "SumupText", "", "PlanState", "2", "WorkTime", "3");
		// The plan (BlNo 7) is published to board 1, the staff board that LI's list shows as its
		// only row.
		OaServer.insert("BoardItem", "LookBoardNo", "1", "BlNo", "7", "BlFromType", "1", "EmpNo", "2");
		BoardActivity boards = boards(desktop("LI", "li123"), 1);
		clickRow((ListView) boards.findViewById(R.id.board_main_body_list), 0);
		final EmpBoardItemActivity day = follow(boards, EmpBoardItemActivity.class);
		final ListView list = (ListView) day.findViewById(R.id.board_list);
		waitUntil(() -> list.getCount() == 1);
		assertEquals(today, text(day, R.id.board_tv_subject2));
		View entry = row(list, 0);
		assertEquals("张伟", text(entry, R.id.item_date_txt));
		// The plan has PlanState "2" and WorkTime "3". The row shows "√" in its date column, and
		// the view below shows "已完成" and "3小时".
		assertEquals("√|客户回访|3", text(entry, R.id.date) + "|" + text(entry, R.id.context) + "|" + text(entry, R.id.worktime));
		entry.findViewById(R.id.context).performClick();
		EmpBoardItemViewActivity view = follow(day, EmpBoardItemViewActivity.class);
		assertEquals("张伟|客户回访|已完成|3小时", text(view, R.id.sc_data_text) + "|" + text(view, R.id.sc_view_context) + "|"
				+ text(view, R.id.sc_view_state_txt) + "|" + text(view, R.id.sc_view_whour_txt));

		click(day, R.id.board_tv_subject2);
		((WheelView) popup().findViewById(R.id.year)).setCurrentItem(0);
		click(popup(), R.id.cdate_sure);
		assertEquals("2014" + today.substring(4), text(day, R.id.board_tv_subject2));
		waitUntil(() -> list.getCount() == 0);
	}

	@Test
	public void withTwoStaffBoardsPublishingAPlanAsksWhichBoard() {
		// Employee 4's plan for today has PlanState "-1". The view's own publish button is hidden
		// for it, so publishing goes through the more menu.
		OaServer.insert("WorkPlan", "No", "7", "EmpNo", "4", "CourseType", "0", "Course", StringUtils.getToday(), "CalendarStartTime", "",
				"CalendarEndTime", "", "PlanText", "走访经销商", "SumupText", "", "PlanState", "-1", "WorkTime", "2");
		MainActivity main = desktop("WANG", "wang123");
		click(main.findViewById(R.id.icons_viewpager), R.id.oa_main_menu_day_work);
		final ScheduleMonthActivity month = follow(main, ScheduleMonthActivity.class);
		final ListView plans = (ListView) month.findViewById(R.id.sc_month_main_ls);
		waitUntil(() -> plans.getCount() == 2);
		// The month list has two rows, and row 1 is this plan.
		clickRow(plans, 1);
		final ScheduleViewActivityEx view = follow(month, ScheduleViewActivityEx.class);
		waitUntil(() -> view.findViewById(R.id.sc_view_publish).getVisibility() == View.GONE);
		click(view, R.id.sc_view_more_rel);
		popup().findViewById(R.id.sc_set_publish).performClick();
		Intent choose = nextStarted(view);
		ChooseWorkBoardActivity boards = child(view, choose, ChooseWorkBoardActivity.class);
		final ListView list = (ListView) boards.findViewById(R.id.board_list);
		waitUntil(() -> list.getCount() == 2);
		// The two staff boards may come back in either order, so the row is chosen by its title.
		int market = text(row(list, 0), R.id.title).equals("市场部工作看板") ? 0 : 1;
		clickRow(list, market);
		back(view, choose, boards);
		waitToast("发布成功");
		// Board 2 is the one titled "市场部工作看板", so the BoardItem for plan 7 must point at it.
		assertEquals("2", OaServer.find("BoardItem", "BlNo", "7").get("LookBoardNo"));
	}
}
