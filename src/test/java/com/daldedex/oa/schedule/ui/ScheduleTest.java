/*
 * Covers the schedule's month calendar, the day pager, adding plans and summaries, validation, the
 * week view, a plan's edit-summarise-finish-publish-delete cycle, and other people's schedules.
 * Plans are seeded straight into the server's WorkPlan table. The month screen is reached through
 * the desktop icon, and its grid is located by a literal view id. Forms started by a screen are
 * built from the captured intent and returned with back, so the caller can refresh.
 */
package com.daldedex.oa.schedule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daldedex.oa.base.util.DateTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIAddHelper;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.main.ui.MainObjectAddSelDialog;
import com.daldedex.oa.other.ui.OtherManMainActivity;
import com.daldedex.oa.schedule.ScheduleCase;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;
import java.util.Map;

import oa.OaServer;

/** The day calendar, one day, and adding, viewing and changing a plan. */
public class ScheduleTest extends ScheduleCase {

	/**
	 * Seeds a day plan (CourseType "0") from 9:00 to 10:30 with an empty summary, PlanState "-1"
	 * and WorkTime "2".
	 */
	private static void plan(String no, String emp, String day, String text) {
		// The unpadded start "9:0:0" is shown on screen as "09:00", so the screens format the
		// stored time rather than copy it.
		OaServer.insert("WorkPlan", "No", no, "EmpNo", emp, "CourseType", "0", "Course", day, "CalendarStartTime", day + " 9:0:0",
				"CalendarEndTime", day + " 10:30:00", "PlanText", text, "SumupText", "", "PlanState", "-1", "WorkTime", "2");
	}

	/** The month screen as the desktop's 日程 icon opens it, once its month has loaded. */
	private static ScheduleMonthActivity calendar(MainActivity main) {
		// The icon sits inside the desktop's icon pager, so the click is made on that pager view.
		click(main.findViewById(R.id.icons_viewpager), R.id.oa_main_menu_day_work);
		final ScheduleMonthActivity month = follow(main, ScheduleMonthActivity.class);
		// A month always has at least 28 days, so more than 27 grid cells means the month has been
		// filled. The grid is found by the literal id 2, here and in tapDay.
		waitUntil(() -> month.findViewById(2) != null && ((GridView) month.findViewById(2)).getCount() > 27);
		return month;
	}

	/** Taps the day's cell in the shown month's grid. */
	private static void tapDay(ScheduleMonthActivity month, String day) {
		GridView grid = (GridView) month.findViewById(2);
		for (int i = 0; i < grid.getCount(); i++) {
			// A fresh cell is built for each position (convertView null) so its Date tag can be
			// read without laying out the grid.
			View cell = grid.getAdapter().getView(i, null, grid);
			// The day must be given as yyyy-MM-dd to match the formatted tag.
			if (day.equals(StringUtils.getFormatDateTime((Date) cell.getTag(), "yyyy-MM-dd"))) {
				grid.performItemClick(cell, i, i);
				return;
			}
		}
		// Fails when the day has no cell in the shown grid.
		throw new AssertionError("no cell " + day);
	}

	@Test
	public void theDayCalendarListsTheSelectedDayAndOpensIt() {
		String today = StringUtils.getToday();
		plan("1", "3", today, "写周报");
		plan("2", "4", today, "王芳的计划");
		final ScheduleMonthActivity month = calendar(desktop("LI", "li123"));
		final ListView list = (ListView) month.findViewById(R.id.sc_month_main_ls);
		// Two rows means a header at row 0 plus the user's own plan. The plan of employee 4 is not
		// listed.
		waitUntil(() -> list.getCount() == 2);
		assertEquals("写周报", text(row(list, 1), R.id.schedule_workdescr));
		assertEquals("09:00至10:30", text(row(list, 1), R.id.schedule_date));

		tapDay(month, today);
		// The day screen is followed only after a second tap on the same cell.
		tapDay(month, today);
		final ScheduleTodayActivity day = follow(month, ScheduleTodayActivity.class);
		final ViewPager pager = (ViewPager) day.findViewById(R.id.sc_today_vp);
		// Page 1 of the pager holds the opened day's list. After moving to page 2, the same list
		// empties and the header shows the next day.
		final ListView dayList = (ListView) pager.getChildAt(1).findViewById(R.id.sc_week_context_list);
		waitUntil(() -> dayList.getCount() == 1);
		assertEquals("写周报", text(row(dayList, 0), R.id.schedule_workdescr));
		pager.setCurrentItem(2);
		waitUntil(() -> dayList.getCount() == 0);
		// The expected header is the calculated next date as MM.dd. For example, "2025-03-08"
		// becomes "03-08" and then "03.08".
		assertEquals(StringUtils.calculateData(today, 5, 1).substring(5).replace('-', '.'),
				text(day.getWindow().getDecorView(), R.id.sc_data_day_text));
	}

	@Test
	public void aPlanIsAddedFromTheCalendarAndFromTheMainPlus() throws Exception {
		String today = StringUtils.getToday();
		MainActivity main = desktop("LI", "li123");
		final ScheduleMonthActivity month = calendar(main);
		click(month, R.id.sc_month_add_rel);
		Intent add = nextStarted(month);
		ScheduleAddActivityEx form = Robolectric.buildActivity(ScheduleAddActivityEx.class, add).setup().get();
		type(form, R.id.sc_modify_context, "客户回访");
		type(form, R.id.sc_modify_starttime_edt, "14:00");
		type(form, R.id.sc_modify_endtime_edt, "15:30");
		// The work-hour field is typed only after the more toggle is tapped.
		click(form, R.id.sc_modify_more_rel);
		type(form, R.id.sc_modify_workhour_edt, "1.5");
		click(form, R.id.sc_modify_save_rel);
		waitToast("添加成功");
		back(month, add, form);
		Map<String, String> p = OaServer.find("WorkPlan", "PlanText", "客户回访");
		// Stored start and end gain seconds: "14:00" becomes today + " 14:00:00". WorkTime keeps
		// "1.5" as typed.
		assertEquals("3|0|" + today + "|" + today + " 14:00:00|" + today + " 15:30:00|1.5", p.get("EmpNo") + "|" + p.get("CourseType")
				+ "|" + p.get("Course") + "|" + p.get("CalendarStartTime") + "|" + p.get("CalendarEndTime") + "|" + p.get("WorkTime"));
		final ListView list = (ListView) month.findViewById(R.id.sc_month_main_ls);
		// The new plan appears at row 1, after the header row.
		waitUntil(() -> list.getCount() == 2 && "客户回访".equals(text(row(list, 1), R.id.schedule_workdescr)));

		click(main.findViewById(R.id.icons_viewpager), R.id.oa_main_zone_add);
		MainObjectAddSelDialog chooser = Robolectric.buildActivity(MainObjectAddSelDialog.class, nextStarted(main)).setup().get();
		// Row 2 of the add chooser opens the same add form.
		clickRow((ListView) chooser.findViewById(R.id.obj_add_sel_lv), 2);
		ScheduleAddActivityEx form2 = follow(chooser, ScheduleAddActivityEx.class);
		type(form2, R.id.sc_modify_context, "部门例会");
		click(form2, R.id.sc_modify_save_rel);
		// No toast is checked here. The form finishing marks the save.
		waitUntil(form2::isFinishing);
		// With only content filled, Course is still today and CalendarStartTime is empty, giving
		// "today|".
		assertEquals(today + "|", OaServer.find("WorkPlan", "PlanText", "部门例会").get("Course") + "|"
				+ OaServer.find("WorkPlan", "PlanText", "部门例会").get("CalendarStartTime"));
	}

	@Test
	public void aDaySummaryIsAddedWithItsReminder() {
		MainActivity main = desktop("LI", "li123");
		UIAddHelper.addSummary(main, 0);
		Intent add = nextStarted(main);
		ScheduleAddActivity form = Robolectric.buildActivity(ScheduleAddActivity.class, add).setup().get();
		// The summary form starts the content editor as soon as it is set up, so that intent is
		// captured before anything is tapped.
		Intent c = nextStarted(form);
		ScheduleDetailActivity content = Robolectric.buildActivity(ScheduleDetailActivity.class, c).setup().get();
		type(content, R.id.sc_detail_edit, "走访三家客户");
		click(content, R.id.sc_detail_ok_rel);
		back(form, c, content);
		click(form, R.id.sc_add_more_rel);
		popup().findViewById(R.id.sc_set_remind).performClick();
		setRemind(form, "2030-03-01", "08:00", true);
		// Passing true to setRemind adds the SMS-reminder suffix to the shown reminder text.
		assertEquals("2030-03-01 08:00 短信提醒", text(form, R.id.sc_remind_txt));
		click(form, R.id.sc_add_save_rel);
		waitToast("添加成功");
		// The summary's text is stored in SumupText, not PlanText.
		Map<String, String> p = OaServer.find("WorkPlan", "SumupText", "走访三家客户");
		assertEquals("3|" + StringUtils.getToday(), p.get("EmpNo") + "|" + p.get("Course"));
		// The reminder row is linked to the plan through BlNo. Its time gains seconds, and
		// IfSendMsg is "1" for the SMS option.
		Map<String, String> m = OaServer.find("RemindTime", "BlNo", p.get("No"));
		assertEquals("3|TDF006|2030-03-01 08:00:00|1", m.get("EmpNo") + "|" + m.get("BlKindNo") + "|" + m.get("Rtime") + "|" + m.get("IfSendMsg"));
	}

	@Test
	public void aScheduleOpenedWithoutADateIsSavedOnTheTodayItShows() {
		MainActivity main = desktop("LI", "li123");
		UIAddHelper.addSchedule(main);
		ScheduleAddActivity form = Robolectric.buildActivity(ScheduleAddActivity.class, nextStarted(main)).setup().get();
		Intent c = nextStarted(form);
		ScheduleDetailActivity content = Robolectric.buildActivity(ScheduleDetailActivity.class, c).setup().get();
		type(content, R.id.sc_detail_edit, "整理会议纪要");
		click(content, R.id.sc_detail_ok_rel);
		back(form, c, content);
		// When opened without a date, the form shows today, and that same value is what gets saved
		// as Course.
		assertEquals(StringUtils.getToday(), text(form, R.id.sc_add_data_edt));
		click(form, R.id.sc_add_save_rel);
		waitToast("添加成功");
		assertEquals(StringUtils.getToday(), OaServer.find("WorkPlan", "PlanText", "整理会议纪要").get("Course"));
	}

	@Test
	public void tappingTheMonthListsCalendarHeaderOpensNothing() {
		ScheduleMonthActivity month = calendar(desktop("LI", "li123"));
		clickRow((ListView) month.findViewById(R.id.sc_month_main_ls), 0);
		// Row 0 of the month list is a header, so tapping it starts no activity.
		assertNull(shadowOf(month).getNextStartedActivity());
	}

	@Test
	public void aPlanNeedsContentAndAnEndAfterItsStart() {
		ScheduleMonthActivity month = calendar(desktop("LI", "li123"));
		click(month, R.id.sc_month_add_rel);
		ScheduleAddActivityEx form = follow(month, ScheduleAddActivityEx.class);
		// The checks run in order. Empty content is rejected first, then an end of 09:30 that is
		// earlier than a start of 10:00. Neither attempt writes a row.
		click(form, R.id.sc_modify_save_rel);
		assertEquals("请填写日程内容！", toast());
		type(form, R.id.sc_modify_context, "客户回访");
		type(form, R.id.sc_modify_starttime_edt, "10:00");
		type(form, R.id.sc_modify_endtime_edt, "09:30");
		click(form, R.id.sc_modify_save_rel);
		assertEquals("结束时间应大于开始时间！", toast());
		assertTrue(OaServer.rows("WorkPlan").isEmpty());
	}

	@Test
	public void theWeekViewKeysAWeekPlanByItsMonday() throws Exception {
		MainActivity main = desktop("LI", "li123");
		// The week view reuses ScheduleMonthActivity, so the same grid wait applies.
		UIHelper.showSchedeleWeekMain(main);
		final ScheduleMonthActivity week = follow(main, ScheduleMonthActivity.class);
		waitUntil(() -> week.findViewById(2) != null && ((GridView) week.findViewById(2)).getCount() > 27);
		// Builds the 15th of the current month, e.g. "2025-03-07" becomes "2025-03-" and then
		// "2025-03-15", a day that every month grid contains.
		String mid = StringUtils.getToday().substring(0, 8) + "15";
		tapDay(week, mid);
		click(week, R.id.sc_month_add_rel);
		Intent add = nextStarted(week);
		ScheduleAddActivityEx form = Robolectric.buildActivity(ScheduleAddActivityEx.class, add).setup().get();
		type(form, R.id.sc_modify_context, "完成季度总结");
		click(form, R.id.sc_modify_save_rel);
		back(week, add, form);
		String monday = DateTools.getDateSEByWeek(StringUtils.getStrToDate(mid, "yyyy-MM-dd"));
		Map<String, String> p = OaServer.find("WorkPlan", "PlanText", "完成季度总结");
		// A week plan is stored with CourseType "1", and its Course is the date DateTools computes
		// from the tapped day.
		assertEquals("1|" + monday, p.get("CourseType") + "|" + p.get("Course"));
		final ListView list = (ListView) week.findViewById(R.id.sc_month_main_ls);
		// Week rows show their text in sc_item_context rather than schedule_workdescr.
		waitUntil(() -> list.getCount() == 2 && "完成季度总结".equals(text(row(list, 1), R.id.sc_item_context)));
	}

	@Test
	public void aPlanIsEditedSummarisedFinishedPublishedAndDeletedFromItsView() {
		String today = StringUtils.getToday();
		plan("1", "3", today, "写周报");
		ScheduleMonthActivity month = calendar(desktop("LI", "li123"));
		final ListView list = (ListView) month.findViewById(R.id.sc_month_main_ls);
		waitUntil(() -> list.getCount() == 2);
		clickRow(list, 1);
		final ScheduleViewActivityEx view = follow(month, ScheduleViewActivityEx.class);
		// Waits until the publish marker is hidden before reading the view's texts.
		waitUntil(() -> view.findViewById(R.id.sc_view_publish).getVisibility() == View.GONE);
		// The header is today reshaped, e.g. "2025-03-07" becomes "2025年03月07日日程".
		assertEquals(today.replaceFirst("(....)-(..)-(..)", "$1年$2月$3日日程"), text(view.getWindow().getDecorView(), R.id.sc_data_text));
		assertEquals("09:00～10:30", text(view.getWindow().getDecorView(), R.id.sc_view_time_txt));
		assertEquals(" 2 个小时", text(view.getWindow().getDecorView(), R.id.sc_view_whour_txt));

		click(view, R.id.sc_view_edit_rel);
		Intent e = nextStarted(view);
		ScheduleEditActivityEx edit = Robolectric.buildActivity(ScheduleEditActivityEx.class, e).setup().get();
		assertEquals("写周报", text(edit.getWindow().getDecorView(), R.id.sc_modify_context));
		type(edit, R.id.sc_modify_context, "写月报");
		type(edit, R.id.sc_modify_workhour_edt, "3");
		click(edit, R.id.sc_modify_save_rel);
		waitToast("修改成功");
		back(view, e, edit);
		// The view refreshes after the edit result is returned, so the test waits for the new hour
		// text.
		waitUntil(() -> " 3 个小时".equals(text(view.getWindow().getDecorView(), R.id.sc_view_whour_txt)));
		assertEquals("写月报", text(view.getWindow().getDecorView(), R.id.sc_view_context));

		click(view, R.id.sc_view_more_rel);
		popup().findViewById(R.id.sc_set_sumup).performClick();
		Intent su = nextStarted(view);
		ScheduleSetFinishActivity sumup = Robolectric.buildActivity(ScheduleSetFinishActivity.class, su).setup().get();
		type(sumup, R.id.sc_set_finish_sumup, "已交");
		click(sumup, R.id.sc_set_finish_save_rel);
		back(view, su, sumup);
		waitUntil(() -> "已完成".equals(text(view.getWindow().getDecorView(), R.id.sc_view_state_txt)));
		// p is read once and asserted again later after further changes, so it reflects the row's
		// current values.
		Map<String, String> p = OaServer.find("WorkPlan", "No", "1");
		assertEquals("2|已交", p.get("PlanState") + "|" + p.get("SumupText"));
		click(view, R.id.sc_view_more_rel);
		// On a finished plan, this item asks for confirmation and resets the state to "-1" with an
		// empty summary.
		popup().findViewById(R.id.sc_set_finish).performClick();
		confirm();
		waitUntil(() -> view.findViewById(R.id.sc_view_state_rel).getVisibility() == View.GONE);
		assertEquals("-1|", p.get("PlanState") + "|" + p.get("SumupText"));

		click(view, R.id.sc_view_more_rel);
		// On an unfinished plan, the same item opens the finish form instead.
		popup().findViewById(R.id.sc_set_finish).performClick();
		Intent f = nextStarted(view);
		ScheduleSetFinishActivity finish = Robolectric.buildActivity(ScheduleSetFinishActivity.class, f).setup().get();
		click(finish, R.id.sc_is_partfinish_rel);
		type(finish, R.id.sc_set_finish_sumup, "完成一半");
		click(finish, R.id.sc_set_finish_save_rel);
		back(view, f, finish);
		waitUntil(() -> "部分完成".equals(text(view.getWindow().getDecorView(), R.id.sc_view_state_txt))
				&& "完成一半".equals(text(view.getWindow().getDecorView(), R.id.sc_view_sumup)));
		// A partial finish stores PlanState "1". The earlier edits to text and hours are kept.
		assertEquals("写月报|1|完成一半|3", p.get("PlanText") + "|" + p.get("PlanState") + "|" + p.get("SumupText") + "|" + p.get("WorkTime"));

		click(view, R.id.sc_view_more_rel);
		popup().findViewById(R.id.sc_set_publish).performClick();
		waitToast("发布成功");
		// Publishing adds one BoardItem whose BlNo is the plan's No.
		assertEquals(1, OaServer.where("BoardItem", "BlNo", "1").size());
		click(view, R.id.sc_view_more_rel);
		// Choosing publish again on a published plan asks for confirmation and removes the board
		// item.
		popup().findViewById(R.id.sc_set_publish).performClick();
		confirm();
		waitToast("设置成功");
		assertTrue(OaServer.rows("BoardItem").isEmpty());

		click(view, R.id.sc_view_more_rel);
		popup().findViewById(R.id.sc_set_delete).performClick();
		confirm();
		waitToast("删除成功");
		// Deleting closes the view as well as emptying the table.
		assertTrue(view.isFinishing() && OaServer.rows("WorkPlan").isEmpty());
	}

	/** The entry of a day row of the others' list that shows the text. */
	private static View entry(View dayRow, String text) {
		// Searches the day row's entries for the one whose text matches, and fails if none does.
		LinearLayout content = (LinearLayout) dayRow.findViewById(R.id.item_content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (text.equals(text(content.getChildAt(i), R.id.schedule_item_txt))) return content.getChildAt(i);
		throw new AssertionError("no entry " + text);
	}

	@Test
	public void othersSchedulesShowEveryoneByDayAndOnePerson() {
		String today = StringUtils.getToday();
		plan("1", "4", today, "拜访客户");
		plan("2", "2", today, "需求评审");
		plan("3", "3", today, "我的计划");
		MainActivity main = desktop("LI", "li123");
		UIHelper.showOthersMain(main);
		OtherManMainActivity menu = follow(main, OtherManMainActivity.class);
		click(menu, R.id.other_shcedule);
		final ScheduleOtherActivity others = follow(menu, ScheduleOtherActivity.class);
		final ListView days = (ListView) others.findViewById(R.id.we_result_lv);
		waitUntil(() -> days.getAdapter() != null && days.getCount() > 0);
		// Today's day row is the last row of the list.
		View todayRow = row(days, days.getCount() - 1);
		assertEquals(today.substring(5), text(todayRow, R.id.item_date_txt));
		// Only two entries appear because the user's own plan (employee 3) is left out of others'
		// schedules.
		assertEquals(2, ((LinearLayout) todayRow.findViewById(R.id.item_content)).getChildCount());
		entry(todayRow, "需求评审").performClick();
		ScheduleViewActivity shown = follow(others, ScheduleViewActivity.class);
		assertEquals("张伟的日程", text(shown.getWindow().getDecorView(), R.id.sc_data_text));
		// The opened view shows the entry's owner in its title and the start time as "09:00".
		assertEquals("09:00", text(shown.getWindow().getDecorView(), R.id.sc_edit_starttime_edt));

		ListView men = (ListView) others.findViewById(R.id.all_users_list);
		assertEquals("王芳", text(row(men, 2), R.id.label_name));
		// Choosing a person narrows the days list to that person's plans: one day row holding one
		// entry.
		clickRow(men, 2);
		waitUntil(() -> days.getCount() == 1 && ((LinearLayout) row(days, 0).findViewById(R.id.item_content)).getChildCount() == 1);
		assertEquals("王芳的日程", text(others.getWindow().getDecorView(), R.id.we_data_text));
		entry(row(days, 0), "拜访客户").performClick();
		assertEquals("王芳的日程", text(follow(others, ScheduleViewActivity.class).getWindow().getDecorView(), R.id.sc_data_text));
	}
}
