/*
 * Drives the topic screens through their UI against rows seeded into OaServer, with topic and
 * message inserting Topic and TopicInfo records. fromReminder plants a topic reminder for employee
 * 3, logs in as LI and taps the 话题 reminder row to reach TopicMainActivity. detail then opens the
 * first topic's message screen. send finishes whichever reply screen a button just started and
 * hands its result back, so posting and replying share one path. Tests check both the screens and
 * the records the actions wrote, and each test that builds TopicDetailActivity through a
 * controller pauses, stops and destroys it at the end.
 */
package com.daldedex.oa.topic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.daldedex.oa.meeting.MeetingCase;
import com.daldedex.oa.base.widget.SelectActivity;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.main.ui.MainObjectAddSelDialog;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import oa.OaServer;

/** Topics: browse followed or all, start one, read live, post and reply, participants, against the stand-in. */
public class TopicTest extends MeetingCase {

	@Test
	public void aTopicReminderOpensFollowedTopicsThenAll() {
		// Only topic 1 lists employee 3 among its participants, and the followed view is expected
		// to show that one row, while the all view shows both.
		topic("1", "新版客户端反馈", "4", "3,4");
		topic("2", "年会节目", "1", "1,4");
		TopicMainActivity topics = fromReminder();
		ListView list = (ListView) topics.findViewById(R.id.topic_lv);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("关注话题", text(topics, R.id.topic_text));
		// texts joins the row's labels; the start time is stored with a year, but the row shows
		// only month-day and hour:minute.
		assertEquals("新版客户端反馈 发起人:王芳 05-06 10:30", texts(row(list, 0)));
		// The operate button opens a popup whose all-topics entry reloads the list and changes the
		// heading.
		click(topics, R.id.topic_operate_btn);
		click(popup(), R.id.topic_oper_rel_all);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("全部话题", text(topics, R.id.topic_text));
		assertEquals("年会节目 发起人:系统管理员 05-06 10:30", texts(row(list, 1)));
	}

	@Test
	public void startATopicWithContentAndParticipants() {
		TopicAddActivity add = addForm();
		// Saving is tried with no title and then with no participants, and each attempt must be
		// refused with its own toast before the valid save.
		click(add, R.id.topic_add_rel);
		assertEquals("请填写话题名称!", toast());
		type(add, R.id.topic_title_edt, "周报格式");
		click(add, R.id.topic_add_rel);
		assertEquals("选择参与人！", toast());
		type(add, R.id.topic_context_edt, "周报改用新模板吗？");
		click(add, R.id.topic_participate_man_edt);
		pick(add, "王芳", "张伟");
		click(add, R.id.topic_add_rel);
		waitUntil(add::isFinishing);
		assertEquals("添加成功！", toast());
		Map<String, String> t = OaServer.find("Topic", "TopicName", "周报格式");
		assertEquals("3", t.get("StartManNo"));
		// Participants are compared as sets, so the order in the comma-separated ParticNoList does
		// not matter, and the starter 3 is not in it.
		assertEquals(new HashSet<String>(Arrays.asList("2", "4")), new HashSet<String>(Arrays.asList(t.get("ParticNoList").split(","))));
		assertEquals("周报改用新模板吗？", OaServer.find("TopicInfo", "TopicNo", t.get("TopicNo")).get("TopicInfoText"));
		// One TDA038_Remind reminder is expected per chosen participant, two here.
		assertEquals(2, OaServer.where("Remind", "BlKindNo", "TDA038_Remind").size());
	}

	/** The new-topic form, as the main screen's 添加 → 话题 opens it. */
	private static TopicAddActivity addForm() {
		View pager = desktop("LI", "li123");
		MainActivity main = (MainActivity) pager.getContext();
		click(pager, R.id.oa_main_menu_comm_bt_1);
		click(pager, R.id.oa_main_comm_add);
		MainObjectAddSelDialog choose = follow(main, MainObjectAddSelDialog.class);
		ListView entries = (ListView) choose.findViewById(R.id.obj_add_sel_lv);
		// Row 2 of the add-choice dialog is the entry that leads to TopicAddActivity.
		entries.performItemClick(row(entries, 2), 2, 0);
		TopicAddActivity add = follow(choose, TopicAddActivity.class);
		return add;
	}

	@Test
	public void aFailedLoadOfThePeopleShowsTheErrorAndTheWaitCloses() {
		// Clearing the static convenerMap makes the form fetch the people list again instead of
		// reusing a list that an earlier test loaded.
		ReflectionHelpers.setStaticField(TopicAddActivity.class, "convenerMap", null); // not loaded yet, as after the app starts
		TopicAddActivity add = addForm();
		// put returns the previous QueryEmp handler, which is kept so that the finally block
		// restores it for the rest of the run.
		OaServer.Proc people = OaServer.PROCS.put("QueryEmp", r -> { throw new IllegalStateException("the server is down"); });
		try {
			click(add, R.id.topic_participate_man_edt);
			waitUntil(() -> "服务器返回错误码".equals(toast()));
		} finally {
			OaServer.PROCS.put("QueryEmp", people);
		}
		// After the failure no wait indicator may be left open, and a second tap, now with the
		// normal handler, must reach SelectActivity.
		assertFalse(waiting());
		click(add, R.id.topic_participate_man_edt);
		assertEquals(SelectActivity.class.getName(), nextStarted(add).getComponent().getClassName());
		assertFalse(waiting());
	}

	@Test
	public void readingLiveShowsNewMessagesAndClearsTheReminder() {
		topic("1", "新版客户端反馈", "4", "3,4");
		message("1", "登录页太慢");
		TopicMainActivity topics = fromReminder();
		ActivityController<TopicDetailActivity> c = detail(topics);
		ListView messages = (ListView) c.get().findViewById(R.id.topic_detail_lv);
		assertEquals("王芳: 登录页太慢", bubble(messages, 0));
		// Opening the topic is expected to clear the reminder that fromReminder planted.
		assertEquals(0, OaServer.where("Remind", "BlKindNo", "TDA038_Remind").size());
		// This message is inserted while the screen is open, so it can only appear if the screen
		// refreshes without being reopened.
		message("2", "已经优化了");
		waitUntil(() -> messages.getAdapter().getCount() == 2);
		assertEquals("王芳: 已经优化了", bubble(messages, 1));
		// Ending the controller's lifecycle keeps the detail activity from outliving the test.
		c.pause().stop().destroy();
	}

	@Test
	public void postAndReplyToAMessage() {
		topic("1", "新版客户端反馈", "4", "3,4");
		message("1", "登录页太慢");
		ActivityController<TopicDetailActivity> c = detail(fromReminder());
		TopicDetailActivity detail = c.get();
		ListView messages = (ListView) detail.findViewById(R.id.topic_detail_lv);
		// The send button starts the reply screen that send then fills in and saves.
		click(detail, R.id.topic_detail_send_btn);
		send(detail, "我这边也慢");
		assertEquals("发送成功", toast());
		waitUntil(() -> messages.getAdapter().getCount() == 2);
		assertEquals("我: 我这边也慢", bubble(messages, 1));

		// Tapping message 0 opens its own detail screen, from which a reply to that message is
		// written.
		messages.performItemClick(row(messages, 0), 0, 0);
		Intent open = nextStarted(detail);
		TopicMessageDetailActivity one = Robolectric.buildActivity(TopicMessageDetailActivity.class, open).setup().get();
		assertEquals("登录页太慢", text(one, R.id.topic_msg_detail_value));
		click(one, R.id.topic_md_re_rel);
		send(one, "是图片太大");
		assertEquals("回复成功", toast());
		click(one, R.id.topic_md_return_rel);
		returnTo(detail, open, one);
		waitUntil(() -> messages.getAdapter().getCount() == 3);
		assertEquals("我: 是图片太大", bubble(messages, 2));
		// A reply stores its parent's number (1), while the plain post stores an empty
		// ParentInfoNo.
		assertEquals("1", OaServer.find("TopicInfo", "TopicInfoText", "是图片太大").get("ParentInfoNo"));
		assertEquals("", OaServer.find("TopicInfo", "TopicInfoText", "我这边也慢").get("ParentInfoNo"));
		c.pause().stop().destroy();
	}

	@Test
	public void addAParticipantKeepsTheOthers() {
		topic("1", "新版客户端反馈", "4", "3,4");
		message("1", "登录页太慢");
		ActivityController<TopicDetailActivity> c = detail(fromReminder());
		click(c.get(), R.id.topic_detail_more_btn);
		click(popup(), R.id.partic_man);
		TopicParticipateActivity men = follow(c.get(), TopicParticipateActivity.class);
		ListView list = (ListView) men.findViewById(R.id.topic_lv);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("王芳 0 1", texts(row(list, 1)));
		click(men, R.id.topic_add_btn);
		pick(men, "张伟");
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("添加成功！", toast());
		// After one more person is picked, the topic must hold the new participant as well as the
		// earlier 3 and 4.
		assertEquals(new HashSet<String>(Arrays.asList("2", "3", "4")),
				new HashSet<String>(Arrays.asList(OaServer.find("Topic", "TopicNo", "1").get("ParticNoList").split(","))));
		c.pause().stop().destroy();
	}

	/** Logs in as LI and taps the topic reminder on the desktop. */
	private static TopicMainActivity fromReminder() {
		// The reminder has to exist before login so that the desktop's reminder list includes it.
		OaServer.remind("3", "TDA038_Remind", "1");
		MainActivity main = login("LI", "li123");
		ListView reminders = (ListView) main.findViewById(R.id.oa_main_zone_list_view);
		// Reminder rows load after login, so the test waits for the 话题 row and then looks up its
		// position again to click it.
		waitUntil(() -> topicRow(reminders) >= 0);
		int p = topicRow(reminders);
		reminders.performItemClick(row(reminders, p), p, 0);
		return follow(main, TopicMainActivity.class);
	}

	/** The position of the 话题 reminder row, or -1. */
	private static int topicRow(ListView reminders) {
		// Compares each row's blKind_text label and returns the first match.
		for (int p = 0; p < reminders.getCount(); p++)
			if ("话题".equals(texts(row(reminders, p).findViewById(R.id.blKind_text)))) return p;
		return -1;
	}

	/** Taps the first topic and waits for its messages. */
	private static ActivityController<TopicDetailActivity> detail(TopicMainActivity topics) {
		ListView list = (ListView) topics.findViewById(R.id.topic_lv);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(row(list, 0), 0, 0);
		// The detail activity is built from the intent the list started, and its controller is
		// returned so the caller can end its lifecycle.
		ActivityController<TopicDetailActivity> c = Robolectric.buildActivity(TopicDetailActivity.class, nextStarted(topics)).setup();
		ListView messages = (ListView) c.get().findViewById(R.id.topic_detail_lv);
		waitUntil(() -> messages.getAdapter().getCount() > 0);
		return c;
	}

	/** On the reply screen the given one opened: types the text and sends; the result goes back. */
	private static void send(Activity from, String text) {
		// Precondition: from must just have started the reply screen, because nextStarted takes
		// that latest intent.
		Intent open = nextStarted(from);
		TopicReplyActivity reply = Robolectric.buildActivity(TopicReplyActivity.class, open).setup().get();
		type(reply, R.id.topic_reply_content_txt, text);
		click(reply, R.id.topic_reply_save_rel);
		waitUntil(reply::isFinishing);
		// The reply's result goes back to from, after which callers wait for the new message row.
		returnTo(from, open, reply);
	}

	private static void topic(String no, String name, String starter, String partics) {
		// All topics get TopicTypeNo 1 and the same start time; the number, name, starter and
		// participant list vary per call.
		OaServer.insert("Topic", "TopicNo", no, "TopicName", name, "StartManNo", starter, "ParticNoList", partics, "TopicTypeNo", "1",
				"StartTime", "2015-05-06 10:30");
	}

	private static void message(String no, String text) {
		// Every message belongs to topic 1, is sent by employee 4 and has no parent.
		OaServer.insert("TopicInfo", "TopicInfoNo", no, "TopicNo", "1", "TopicInfoText", text, "SendManNo", "4",
				"sendTime", "2015-05-06 11:00:00", "ParentInfoNo", "");
	}

	/** A message row without its time. */
	private static String bubble(ListView messages, int position) {
		// Strips a time prefix such as two digits, a dot, two digits, or 今天, followed by hh:mm and
		// a space, so the expected text does not depend on the day the test runs.
		return texts(row(messages, position)).replaceAll("(\\d\\d\\.\\d\\d |今天 )\\d\\d:\\d\\d ", "");
	}
}
