/*
 * Drives the meeting screens end to end under Robolectric: each test puts rows into OaServer's
 * tables, logs in through the desktop, taps through the real activities and checks both what the
 * views show and what the server stored. A screen started by an intent is either followed from the
 * activity that started it, or built from the captured intent with Robolectric.buildActivity and
 * handed back with returnTo. Loading runs asynchronously, so any check on server data sits behind
 * waitUntil. The private helpers at the bottom make meetings, walk from the home to a detail
 * screen, and read list rows, pager pages and speech bubbles.
 */
package com.daldedex.oa.meeting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.Spinner;

import com.daldedex.oa.base.widget.WheelView;
import com.daldedex.oa.meeting.MeetingCase;
import com.daldedex.oa.meeting.adapter.HisMeetingAdapter;
import com.daldedex.oa.meeting.adapter.MeetingAdapter;
import com.daldedex.oa.meeting.adapter.MeetingSummaryAdapter;
import com.daldedex.oa.meeting.adapter.TBAMeetingAdapter;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import oa.OaServer;

/** Meetings: home, lists, search, detail tabs, minutes, create and edit, against the stand-in. */
public class MeetingTest extends MeetingCase {

	/**
	 * The meeting made here is two days ahead with participants 3 and 4, and the home's to-start
	 * badge must count it as the single meeting to start.
	 */
	@Test
	public void homeCountsUpcomingMeetings() {
		upcoming("周例会", "4", "3,4");
		final MeetingHomeActivity home = home("LI", "li123");
		// The count is filled in only after the home's load returns, so the check polls; the badge
		// view is asserted visible only once it reads 1.
		waitUntil(() -> "1".equals(text(home, R.id.meeting_home_to_start_num_txt)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.meeting_home_to_start_num).getVisibility());
	}

	@Test
	public void listsShowUpcomingHistoryMinutesAndUnarranged() throws InterruptedException {
		upcoming("周例会", "4", "3,4");
		// a meeting a year or more ahead in this week's number of the year
		Calendar day = Calendar.getInstance();
		int week = day.get(Calendar.WEEK_OF_YEAR), year = day.get(Calendar.YEAR);
		// Worked example: if today falls in week 15, the loop starts 300 days on and steps one day
		// at a time to the first day of week 15 in a later year, so the meeting lands about a year
		// ahead and its row must show that year and week.
		day.add(Calendar.DATE, 300);
		while (day.get(Calendar.WEEK_OF_YEAR) != week || day.get(Calendar.YEAR) == year) day.add(Calendar.DATE, 1);
		meeting(day.getTime(), "年度规划会", "4", "3");
		MeetingHomeActivity home = home("LI", "li123");
		// The to-start button opens the lists on the upcoming page, where the two-day meeting is
		// expected in row 0 and the year-ahead one in row 1.
		click(home, R.id.meeting_home_to_start_btn);
		MeetingMainActivity lists = follow(home, MeetingMainActivity.class);
		View row = row(lists, MeetingAdapter.class, 0);
		// Each upcoming row reads motif, start time in brackets and convener name; both meetings
		// were made at 09:30 by meeting().
		assertEquals("周例会 (09:30) 王芳", texts(row.findViewById(R.id.item_content_meetings)));
		View ahead = row(lists, MeetingAdapter.class, 1);
		assertEquals("年度规划会 (09:30) 王芳", texts(ahead.findViewById(R.id.item_content_meetings)));
		// The label joins year and week number, so year Y and week 15 read Y年15周; the row's full
		// text is passed as the failure message.
		assertTrue(texts(ahead), texts(ahead).contains(day.get(Calendar.YEAR) + "年" + week + "周"));
		// The history page is expected to list the 04-10 meeting before the 03-02 one.
		page(lists, R.id.history_meeting_rel);
		assertEquals("04-10 项目评审会", texts(row(lists, HisMeetingAdapter.class, 0)));
		assertEquals("03-02 季度总结会", texts(row(lists, HisMeetingAdapter.class, 1)));
		page(lists, R.id.summary_meeting_rel);
		// Only one past meeting shows on the minutes page, so its count is checked before its row
		// is read.
		ListView minutes = list(lists, MeetingSummaryAdapter.class);
		assertEquals(1, minutes.getAdapter().getCount());
		assertEquals("03-02 季度总结会", texts(row(lists, MeetingSummaryAdapter.class, 0)));
		// Unarranged rows show the motif alone, with no date or time.
		page(lists, R.id.tba_meeting_rel);
		assertEquals("年会筹备", texts(row(lists, TBAMeetingAdapter.class, 0)));
		// back on the history page with a meeting held since: the list is laid out while its reload is on the way
		meeting(new Date(System.currentTimeMillis() - 2 * 86400000L), "客户回访会", "4", "3");
		// Choosing history from the menu again starts a reload, which must now pick up the meeting
		// held two days ago as a third row.
		click(lists, R.id.meeting_menu);
		click(popup(), R.id.history_meeting_rel);
		ListView history = list(lists, HisMeetingAdapter.class);
		// Gives the reload up to a second to change the count on its own; the layout one pixel
		// taller then forces a fresh layout pass, after which the list must still reach three
		// rows.
		for (long end = System.currentTimeMillis() + 1000; history.getAdapter().getCount() == 2 && System.currentTimeMillis() < end; )
			Thread.sleep(10);
		history.layout(history.getLeft(), history.getTop(), history.getRight(), history.getBottom() + 1);
		waitUntil(() -> history.getAdapter().getCount() == 3);
	}

	@Test
	public void listsOpenedOnTheUnarrangedPageLoadIt() {
		login("LI", "li123");
		// CurrType 0 opens the lists straight on the unarranged page, without passing through the
		// home, so that page has to start its own load.
		MeetingMainActivity lists = open(MeetingMainActivity.class, new Intent().putExtra("CurrType", 0));
		assertEquals("待安排会议", text(lists, R.id.meeting_title));
		assertEquals("年会筹备", texts(row(lists, TBAMeetingAdapter.class, 0)));
	}

	@Test
	public void searchFiltersHistoryUntilCancelled() {
		MeetingHomeActivity home = home("LI", "li123");
		click(home, R.id.meeting_home_history_btn);
		MeetingMainActivity lists = follow(home, MeetingMainActivity.class);
		// Waits for both history rows, so the filter below is seen to shrink a list that had
		// already loaded.
		row(lists, HisMeetingAdapter.class, 1);
		click(lists, R.id.meeting_search);
		// The search screen is built from the captured intent rather than followed, so returnTo
		// can hand it back to the lists.
		Intent toSearch = nextStarted(lists);
		MeetingSearchActivity search = Robolectric.buildActivity(MeetingSearchActivity.class, toSearch).setup().get();
		click(search, R.id.meeting_convener_edt);
		pick(search, "王芳");
		type(search, R.id.meeting_keyword_edt, "评审");
		// Confirming the date dialog without turning a wheel keeps today, written as two-digit
		// year, month and day joined by dashes.
		click(search, R.id.meeting_end_edt);
		click(popup(), R.id.cdate_sure);
		String today = new SimpleDateFormat("yy-MM-dd").format(new Date());
		assertEquals(today, text(search, R.id.meeting_end_edt));
		click(search, R.id.meeting_search);
		returnTo(lists, toSearch, search);
		// Convener, keyword and end date together leave one of the two history meetings.
		waitUntil(() -> list(lists, HisMeetingAdapter.class).getAdapter().getCount() == 1);
		assertEquals("04-10 项目评审会", texts(row(lists, HisMeetingAdapter.class, 0)));
		// Cancelling from the search popup brings back both rows at once; the count is asserted
		// without any wait.
		click(lists, R.id.meeting_search);
		click(popup(), R.id.metting_unsearch_pw_rel);
		assertEquals(2, list(lists, HisMeetingAdapter.class).getAdapter().getCount());
	}

	@Test
	public void detailShowsRecordItemsAndContent() {
		// Row 1 of history is the 03-02 meeting; its title fills in asynchronously, so tabs are
		// clicked only after it shows.
		MeetingDetailMainActivity detail = openHistory(1).get();
		waitUntil(() -> "季度总结会".equals(text(detail, R.id.meeting_detail_title)));
		click(detail, R.id.rb_record);
		assertEquals("一、完成季度目标。二、下季度重点：客户回访。", text(detail, R.id.meeting_record_txt));
		click(detail, R.id.rb_item);
		ListView items = (ListView) detail.findViewById(R.id.meeting_item_lv);
		// The two item rows are read in list order and joined with a space before comparing.
		assertEquals("整理客户回访名单 更新季度报表", texts(row(items, 0)) + " " + texts(row(items, 1)));
		click(detail, R.id.rb_context);
		assertEquals("2015-03-02 09:30～11:00", text(detail, R.id.meeting_detail_time_txt));
		assertEquals("一号会议室", text(detail, R.id.meeting_detail_place_txt));
		assertEquals("系统管理员", text(detail, R.id.meeting_detail_convener_txt));
		ViewPager pages = (ViewPager) detail.findViewById(R.id.meeting_context_vp);
		// The content pager fills after the fields, so its text is polled through shown().
		waitUntil(() -> shown(pages).contains("总结第一季度工作"));
		click(detail, R.id.meeting_more_btn);
		click(popup(), R.id.participants_rel);
		// The attendees list enters the view tree only after the popup choice, so its lookup is
		// polled before the cast.
		waitUntil(() -> detail.findViewById(R.id.minutes_attendees_lv) != null);
		ListView men = (ListView) detail.findViewById(R.id.minutes_attendees_lv);
		assertEquals("系统管理员 李娜 王芳", texts(row(men, 0)) + " " + texts(row(men, 1)) + " " + texts(row(men, 2)));
	}

	@Test
	public void theMeetingPageShowsItsMinutesAndParticipants() {
		// From the items tab, the more-menu's change_bg_btn opens a second detail screen,
		// MeetingDetailActivity, with its own title and pager.
		MeetingDetailMainActivity main = openHistory(1).get();
		waitUntil(() -> "季度总结会".equals(text(main, R.id.meeting_detail_title)));
		click(main, R.id.rb_item);
		click(main, R.id.meeting_item_more_btn);
		click(popup(), R.id.change_bg_btn);
		MeetingDetailActivity detail = follow(main, MeetingDetailActivity.class);
		waitUntil(() -> "季度总结会".equals(text(detail, R.id.meeting_title_txt)));
		ViewPager pages = (ViewPager) detail.findViewById(R.id.meeting_context_vp);
		click(detail, R.id.meeting_more_btn);
		// Each more-menu choice changes the pager's current page, and shown() reads whichever page
		// is current, so each check comes right after its own choice.
		click(popup(), R.id.meeting_minutes_rel);
		String minutes = shown(pages);
		assertTrue(minutes, minutes.contains("会议纪要:") && minutes.contains("一、完成季度目标。二、下季度重点：客户回访。"));
		click(detail, R.id.meeting_more_btn);
		click(popup(), R.id.participants_rel);
		assertTrue(shown(pages), shown(pages).contains("参与人员:"));
	}

	@Test
	public void theContentTabShowsItsMinutes() {
		MeetingDetailMainActivity detail = openHistory(1).get();
		// Unlike the test above, the tab is clicked before the title loads and the wait is on the
		// place field instead.
		click(detail, R.id.rb_context);
		waitUntil(() -> "一号会议室".equals(text(detail, R.id.meeting_detail_place_txt)));
		click(detail, R.id.meeting_more_btn);
		click(popup(), R.id.meeting_minutes_rel);
		String minutes = shown((ViewPager) detail.findViewById(R.id.meeting_context_vp));
		assertTrue(minutes, minutes.contains("会议纪要:") && minutes.contains("一、完成季度目标。二、下季度重点：客户回访。"));
	}

	@Test
	public void theMeetingPageShowsTheEditedMeeting() {
		upcoming("周例会", "3", "3,4");
		// The meeting made above is row 0 of the upcoming list; this time the edit menu is reached
		// from the second detail screen.
		MeetingDetailMainActivity main = open(R.id.meeting_home_to_start_btn, MeetingAdapter.class, 0).get();
		click(main, R.id.rb_item);
		click(main, R.id.meeting_item_more_btn);
		click(popup(), R.id.change_bg_btn);
		MeetingDetailActivity detail = follow(main, MeetingDetailActivity.class);
		waitUntil(() -> "周例会".equals(text(detail, R.id.meeting_title_txt)));
		click(detail, R.id.meeting_more_btn);
		click(popup(), R.id.meeting_edit_rel);
		Intent toEdit = nextStarted(detail);
		MeetingAddActivity edit = Robolectric.buildActivity(MeetingAddActivity.class, toEdit).setup().get();
		type(edit, R.id.edtv_meetingadd_content, "本周工作和下周计划");
		click(edit, R.id.btn_meetingadd_save);
		// Waiting for the edit screen to finish means its save has returned before the detail
		// screen gets the result.
		waitUntil(edit::isFinishing);
		returnTo(detail, toEdit, edit);
		ViewPager pages = (ViewPager) detail.findViewById(R.id.meeting_context_vp);
		// The new content showing in the pager means the detail screen reloaded the meeting after
		// the edit came back.
		waitUntil(() -> shown(pages).contains("本周工作和下周计划"));
	}

	@Test
	public void aMeetingOpenedOfflineSaysSo() {
		MeetingHomeActivity home = home("LI", "li123");
		click(home, R.id.meeting_home_history_btn);
		MeetingMainActivity lists = follow(home, MeetingMainActivity.class);
		View row = row(lists, HisMeetingAdapter.class, 0);
		// The row loads while online; only then is the network turned off through the shadowed
		// ConnectivityManager, so only opening the detail runs offline.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		((ViewGroup) row.findViewById(R.id.item_content)).getChildAt(0).performClick();
		MeetingDetailMainActivity detail = follow(lists, MeetingDetailMainActivity.class);
		// Offline, the detail must toast the no-network message and close its loading dialog
		// instead of leaving it up; the minutes field then keeps its empty-text fallback.
		waitUntil(() -> "设备未连接网络".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("暂无纪要", text(detail, R.id.meeting_record_txt));
	}

	@Test
	public void minutesShowTimeAndSummary() {
		MeetingHomeActivity home = home("LI", "li123");
		// The summary button opens the lists on the minutes page; tapping the first child of row 0
		// opens the minutes screen for that meeting.
		click(home, R.id.meeting_home_summary_btn);
		MeetingMainActivity lists = follow(home, MeetingMainActivity.class);
		((ViewGroup) row(lists, MeetingSummaryAdapter.class, 0).findViewById(R.id.item_content)).getChildAt(0).performClick();
		MeetingSummaryActitvty minutes = follow(lists, MeetingSummaryActitvty.class);
		waitUntil(() -> "季度总结会".equals(text(minutes, R.id.meeting_title_txt)));
		assertEquals("2015-03-02 09:30～11:00", text(minutes, R.id.meeting_summ_time_txt));
		assertEquals("一、完成季度目标。二、下季度重点：客户回访。", text(minutes, R.id.meeting_summ_txt));
		// The exit view must finish the minutes screen directly.
		click(minutes, R.id.meeting_summ_exit);
		assertTrue(minutes.isFinishing());
	}

	@Test
	public void topicSpeechIsOneAManAndEditable() {
		// The controller is kept because speak() cycles the detail's lifecycle through it to make
		// the panels fetch again.
		ActivityController<MeetingDetailMainActivity> c = openHistory(1);
		MeetingDetailMainActivity detail = c.get();
		View topic = detail.findViewById(R.id.meeting_topic);
		speak(c, topic, "客户回访要先排期");
		ListView speeches = (ListView) topic.findViewById(R.id.meeting_speak_lv);
		waitUntil(() -> speeches.getAdapter().getCount() == 1);
		assertEquals("我: 客户回访要先排期", bubble(speeches, 0));
		// Sending again from the topic panel reopens the add screen filled with the user's own
		// speech; saving it edits that speech, so the table keeps one row holding the new text.
		click(topic, R.id.meeting_speak_send_btn);
		MeetingAddTopicSpeakActivity again = follow(detail, MeetingAddTopicSpeakActivity.class);
		assertEquals("客户回访要先排期", text(again, R.id.speak_add_content_txt));
		type(again, R.id.speak_add_content_txt, "客户回访下周开始");
		click(again, R.id.speak_add_save_rel);
		waitUntil(again::isFinishing);
		assertEquals(1, OaServer.rows("MeetingTopicSpeak").size());
		assertEquals("客户回访下周开始", OaServer.rows("MeetingTopicSpeak").get(0).get("SpeakText"));
	}

	@Test
	public void chatAppendsNewSpeechesToTheOlderOnes() {
		// One speech exists before the screen opens, timed 09:40 on the meeting's day, so the chat
		// starts with one row.
		OaServer.insert("MeetingSpeak", "SpeakNo", "1", "MeetingNo", "1", "SpeakerNo", "4", "SpeakContent", "报表模板已更新", "SpeakTime", "2015-03-02 09:40:00");
		ActivityController<MeetingDetailMainActivity> c = openHistory(1);
		View chat = c.get().findViewById(R.id.meeting_speak);
		// The chat ListView is looked up once and reused after speak() restarts the detail; the
		// test expects that same list to grow to two rows.
		click(c.get(), R.id.rb_message);
		ListView speeches = (ListView) chat.findViewById(R.id.meeting_speak_lv);
		waitUntil(() -> speeches.getAdapter().getCount() == 1);
		speak(c, chat, "收到，谢谢");
		waitUntil(() -> speeches.getAdapter().getCount() == 2);
		// Oldest first: the earlier speech stays at position 0 and the new one is appended after
		// it.
		assertEquals("王芳: 报表模板已更新", bubble(speeches, 0));
		assertEquals("我: 收到，谢谢", bubble(speeches, 1));
		assertEquals("3", OaServer.find("MeetingSpeak", "SpeakContent", "收到，谢谢").get("SpeakerNo"));
	}

	@Test
	public void createMeetingWithConvenerAndDepartment() {
		MeetingHomeActivity home = home("LI", "li123");
		click(home, R.id.meeting_home_add_btn);
		MeetingAddActivity add = follow(home, MeetingAddActivity.class);
		type(add, R.id.edtv_meetingadd_title, "产品发布会");
		type(add, R.id.edtv_meetingadd_content, "发布新版客户端");
		type(add, R.id.edtv_meetingadd_place, "三号会议室");
		click(add, R.id.edtv_meetingadd_date);
		// The year wheel moves one item on from its default while month and day stay, so the date
		// becomes today's month and day next year.
		WheelView year = (WheelView) popup().findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() + 1);
		click(popup(), R.id.cdate_sure);
		// Hour item 9 and minute item 30 give 09:30, the suffix the StartTime check expects.
		click(add, R.id.edtv_meetingadd_time);
		((WheelView) popup().findViewById(R.id.hour)).setCurrentItem(9);
		((WheelView) popup().findViewById(R.id.mine)).setCurrentItem(30);
		click(popup(), R.id.ctime_sure);
		click(add, R.id.edtv_meetingadd_convener);
		pick(add, "王芳");
		// Kind index 2 on the spinner is stored as ParticManType 2 and makes the chooser list
		// departments, four in all.
		click(add, R.id.edtv_meetingadd_participant);
		((Spinner) add.findViewById(R.id.spinner_meetingadd_convener)).setSelection(2);
		Intent choose = nextStarted(add);
		SelectPatisipateActivity units = Robolectric.buildActivity(SelectPatisipateActivity.class, choose).setup().get();
		waitUntil(() -> "选择参与部门".equals(text(units, R.id.sel_head_text)) && ((ListView) units.findViewById(R.id.unsel_list)).getCount() == 4);
		tick((ListView) units.findViewById(R.id.unsel_list), "研发部");
		click(units, R.id.sel_ok_btn);
		returnTo(add, choose, units);
		assertEquals("研发部", text(add, R.id.edtv_meetingadd_participant));
		click(add, R.id.btn_meetingadd_save);
		waitUntil(add::isFinishing);
		assertEquals("添加成功！", toast());
		Map<String, String> m = OaServer.find("Meeting", "Motif", "产品发布会");
		// Expected start: next year with today's month and day, e.g. with today at 05-07 the value
		// reads (year+1)-05-07 09:30.
		int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
		assertEquals(next + new SimpleDateFormat("-MM-dd").format(new Date()) + " 09:30", m.get("StartTime"));
		assertEquals("发布新版客户端|三号会议室|4|2|2", m.get("Text") + "|" + m.get("Place") + "|" + m.get("ContactManNo") + "|"
				+ m.get("ParticManType") + "|" + m.get("ParticManNo"));
		// 张伟 is in 研发部 and 王芳 convenes: both are reminded
		assertEquals("2,4", OaServer.where("Remind", "BlKindNo", "TDE020_Remind").stream().map(r -> r.get("EmpNo")).sorted()
				.reduce((a, b) -> a + "," + b).get());
	}

	@Test
	public void aDepartmentTickedBeforeSwitchingKindsCanStillBeChosen() {
		MeetingHomeActivity home = home("LI", "li123");
		click(home, R.id.meeting_home_add_btn);
		MeetingAddActivity add = follow(home, MeetingAddActivity.class);
		click(add, R.id.edtv_meetingadd_participant);
		((Spinner) add.findViewById(R.id.spinner_meetingadd_convener)).setSelection(2);
		SelectPatisipateActivity units = Robolectric.buildActivity(SelectPatisipateActivity.class, nextStarted(add)).setup().get();
		ListView unsel = (ListView) units.findViewById(R.id.unsel_list);
		waitUntil(() -> "选择参与部门".equals(text(units, R.id.sel_head_text)) && unsel.getCount() == 4);
		// The department is ticked, then the more-menu's row 3 switches the chooser to employees
		// and row 1 switches it back.
		tick(unsel, "研发部");
		click(units, R.id.sel_more_btn);
		clickRow((ListView) popup().findViewById(R.id.sel_more_lv), 3);
		waitUntil(() -> "选择参与员工".equals(text(units, R.id.sel_head_text)) && !ShadowDialog.getLatestDialog().isShowing());
		click(units, R.id.sel_more_btn);
		clickRow((ListView) popup().findViewById(R.id.sel_more_lv), 1);
		// After the round trip all four departments must still be listed, the ticked one included.
		assertEquals(4, unsel.getCount());
	}

	@Test
	public void aMeetingWithoutNameContentOrParticipantsIsRefused() {
		MeetingHomeActivity home = home("LI", "li123");
		click(home, R.id.meeting_home_add_btn);
		MeetingAddActivity add = follow(home, MeetingAddActivity.class);
		// Save checks name, then content, then participants, and toasts the first one missing.
		click(add, R.id.btn_meetingadd_save);
		assertEquals("请填写会议名称!", toast());
		type(add, R.id.edtv_meetingadd_title, "产品发布会");
		click(add, R.id.btn_meetingadd_save);
		assertEquals("请填写会议内容！", toast());
		type(add, R.id.edtv_meetingadd_content, "发布新版客户端");
		click(add, R.id.btn_meetingadd_save);
		assertEquals("请选择参与者！", toast());
		// The Meeting table must still hold 3 rows, so none of the refused saves reached the
		// server.
		assertEquals(3, OaServer.rows("Meeting").size());
	}

	@Test
	public void editMeetingKeepsItsParticipantsAndShowsTheChange() {
		upcoming("周例会", "3", "3,4");
		ActivityController<MeetingDetailMainActivity> c = open(R.id.meeting_home_to_start_btn, MeetingAdapter.class, 0);
		MeetingDetailMainActivity detail = c.get();
		click(detail, R.id.rb_context);
		// Waits for the convener field so the edit menu acts on a loaded meeting.
		waitUntil(() -> "李娜".equals(text(detail, R.id.meeting_detail_convener_txt)));
		click(detail, R.id.meeting_more_btn);
		click(popup(), R.id.meeting_edit_rel);
		Intent toEdit = nextStarted(detail);
		MeetingAddActivity edit = Robolectric.buildActivity(MeetingAddActivity.class, toEdit).setup().get();
		// Opened from a meeting, the add screen is in edit mode: its title changes and the
		// participants field shows the names for 3 and 4 joined by a comma.
		assertEquals("修改会议", text(edit, R.id.tv_meetingadd_title));
		assertEquals("李娜,王芳", text(edit, R.id.edtv_meetingadd_participant));
		type(edit, R.id.edtv_meetingadd_place, "小会议室");
		click(edit, R.id.btn_meetingadd_save);
		waitUntil(edit::isFinishing);
		assertEquals("修改成功！", toast());
		returnTo(detail, toEdit, edit);
		waitUntil(() -> "小会议室".equals(text(detail, R.id.meeting_detail_place_txt)));
		Map<String, String> m = OaServer.find("Meeting", "Motif", "周例会");
		// Only Place changes; ParticManType 4 and ParticManNo 3,4 as made by upcoming() must be
		// written back untouched.
		assertEquals("小会议室|4|3,4", m.get("Place") + "|" + m.get("ParticManType") + "|" + m.get("ParticManNo"));
	}

	/** The texts of the page the pager shows, as it reports them to accessibility. */
	private static String shown(ViewPager pages) {
		// Populating a focus event asks the pager for the text of its current page; List.toString
		// turns that into a bracketed, comma-separated string, which callers only search with
		// contains.
		AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		pages.dispatchPopulateAccessibilityEvent(e);
		return e.getText().toString();
	}

	/** A speech row without its time. */
	private static String bubble(ListView speeches, int position) {
		// Removes every timestamp of the form yyyy-MM-dd HH:mm:ss followed by a space, e.g.
		// 2015-03-02 09:40:00 from the speech inserted in the chat test, leaving speaker and text.
		return texts(row(speeches, position)).replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ", "");
	}

	/** In a speech panel: 发言, type, send; back on the meeting, the panel fetches again. */
	private static void speak(ActivityController<MeetingDetailMainActivity> c, View panel, String text) {
		click(panel, R.id.meeting_speak_send_btn);
		Intent add = nextStarted(c.get());
		// The captured intent tells the two speech screens apart: a target whose class name ends
		// in TopicSpeakActivity is built as the topic screen, and any other target as
		// MeetingAddSpeakActivity.
		Class<? extends Activity> cls = add.getComponent().getClassName().endsWith("TopicSpeakActivity")
				? MeetingAddTopicSpeakActivity.class : MeetingAddSpeakActivity.class;
		Activity speak = Robolectric.buildActivity(cls, add).setup().get();
		type(speak, R.id.speak_add_content_txt, text);
		click(speak, R.id.speak_add_save_rel);
		// The success toast is read only once the speech screen has finished, after the save's
		// reply.
		waitUntil(speak::isFinishing);
		assertEquals("发言成功", toast());
		// Takes the detail through pause and stop and back to resumed, as when the speech screen
		// closes over it; callers then poll for the new rows.
		c.pause().stop().restart().start().resume();
	}

	/** Logs in as LI and opens the meeting at that row of the history list. */
	private static ActivityController<MeetingDetailMainActivity> openHistory(int position) {
		return open(R.id.meeting_home_history_btn, HisMeetingAdapter.class, position);
	}

	/** Logs in as LI, opens a list from the meeting home and taps the first meeting of that row. */
	private static ActivityController<MeetingDetailMainActivity> open(int homeButton, Class<?> adapter, int position) {
		MeetingHomeActivity home = home("LI", "li123");
		click(home, homeButton);
		MeetingMainActivity lists = follow(home, MeetingMainActivity.class);
		// Upcoming rows keep their meetings in item_content_meetings and other lists in
		// item_content; child 0 is the first meeting of the row.
		View row = row(lists, adapter, position);
		((ViewGroup) row.findViewById(adapter == MeetingAdapter.class ? R.id.item_content_meetings : R.id.item_content)).getChildAt(0).performClick();
		// The detail is built from the captured intent so the caller gets its controller, and it
		// is returned only once its title is non-empty.
		ActivityController<MeetingDetailMainActivity> c = Robolectric.buildActivity(MeetingDetailMainActivity.class, nextStarted(lists)).setup();
		waitUntil(() -> !text(c.get(), R.id.meeting_detail_title).isEmpty());
		return c;
	}

	/** Logs in and opens the meeting home from the desktop's communication page, as the 会议 icon does. */
	private static MeetingHomeActivity home(String user, String pwd) {
		// desktop() returns a view of the main screen; its context is the activity the meeting
		// home is followed from.
		View pager = desktop(user, pwd);
		click(pager, R.id.oa_main_menu_comm_bt_1);
		click(pager, R.id.oa_main_menu_meeting);
		return follow((Activity) pager.getContext(), MeetingHomeActivity.class);
	}

	/** A meeting of the convener in two days at 09:30 with these participants (employees). */
	private static String upcoming(String motif, String convener, String particNos) {
		return meeting(new Date(System.currentTimeMillis() + 2 * 86400000L), motif, convener, particNos);
	}

	/** A meeting of the convener on that day at 09:30 with these participants (employees). */
	private static String meeting(Date day, String motif, String convener, String particNos) {
		// nextNo supplies the number for the new row, which is also returned to the caller.
		String no = OaServer.nextNo("Meeting", "MeetingNo");
		// Start and end share one value: the day in yyyy-MM-dd form plus 09:30, the time the lists
		// show.
		String start = new SimpleDateFormat("yyyy-MM-dd").format(day) + " 09:30";
		OaServer.insert("Meeting", "MeetingNo", no, "Motif", motif, "Text", "本周工作", "StartTime", start, "EndTime", start, "Place", "",
				"ContactManNo", convener, "RegManNo", convener, "ParticManType", "4", "ParticManNo", particNos, "ExamineManNo", "", "Summary", "");
		return no;
	}

	/** Picks a page in the lists' page menu and waits for its list to load. */
	private static void page(MeetingMainActivity lists, int item) {
		click(lists, R.id.meeting_menu);
		click(popup(), item);
		// Each page loads behind a dialog, so the page counts as loaded once the latest dialog no
		// longer shows.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The list of the page whose adapter is of that class. */
	private static ListView list(MeetingMainActivity lists, Class<?> adapter) {
		// Every child of the pager is a page with its own meeting_body_list, and the wanted page
		// is told apart by its adapter's class.
		ViewGroup pager = (ViewGroup) lists.findViewById(R.id.meeting_main_vp);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.meeting_body_list);
			if (adapter.isInstance(l.getAdapter())) return l;
		}
		throw new AssertionError("no list of " + adapter.getSimpleName());
	}

	/** A row of that list, once loaded. */
	private static View row(MeetingMainActivity lists, Class<?> adapter, final int position) {
		// After the wait the list is looked up again, each call scanning the pager afresh.
		waitUntil(() -> list(lists, adapter).getAdapter().getCount() > position);
		return row(list(lists, adapter), position);
	}
}
